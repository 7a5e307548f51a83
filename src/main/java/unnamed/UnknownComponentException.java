package unnamed;

/**
 * Thrown when an unknown component type is encountered.
 * 
 */
public final class UnknownComponentException extends Throwable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the rejected tag; it is not passed to Throwable, so getMessage() stays null.
	 */
	private String message;

	public UnknownComponentException(final String componentType) {
		message = componentType;
	}

	private String getComponentType() {
		return message;
	}
}
