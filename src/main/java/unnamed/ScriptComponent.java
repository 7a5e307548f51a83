/*
 * Concrete component for the "script" tag; all properties come from BaseComponent.
 */
package unnamed;

public final class ScriptComponent extends BaseComponent {

	private static final long serialVersionUID = 1L;


}
