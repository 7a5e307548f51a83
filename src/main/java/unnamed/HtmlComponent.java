/*
 * Concrete component for the "html" tag; all properties come from BaseComponent.
 */
package unnamed;

public final class HtmlComponent extends BaseComponent {

	private static final long serialVersionUID = 1L;

}
