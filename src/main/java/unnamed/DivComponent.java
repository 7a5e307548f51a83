/*
 * Concrete component for the "div" tag; all properties come from BaseComponent.
 */
package unnamed;

public final class DivComponent extends BaseComponent {

	private static final long serialVersionUID = 1L;

}
