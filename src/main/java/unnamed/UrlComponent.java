/*
 * Concrete component for the "url" tag; all properties come from BaseComponent.
 */
package unnamed;

public final class UrlComponent extends BaseComponent {

	private static final long serialVersionUID = 1L;

}
