package unnamed;

/**
 * Tags accepted by AdComponent.ofType; each maps to exactly one concrete component class.
 */
interface ComponentTypes {
    /**
     * Tag for a DIV component.
     */
    String divTag = "div";

    /**
     * Tag for an HTML component.
     */
    String htmlTag = "html";

    /**
     * Tag for a SCRIPT component.
     */
    String scriptTag = "script";

    /**
     * Tag for a URL component.
     */
    String urlTag = "url";

}
