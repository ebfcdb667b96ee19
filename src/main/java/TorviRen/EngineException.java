package TorviRen;

/**
 * Unchecked exception of the library engines: a message with an error code, read through getCode().
 */
public class EngineException extends RuntimeException {
	private final int code;

	public EngineException(int code, String message) {
		super(message);
		this.code = code;
	}

	public EngineException(Throwable cause, int code, String message) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * Code -1: no particular error code.
	 */
	public EngineException(String message) {
		this(-1, message);
	}

	/**
	 * The error code.
	 */
	public int getCode() {
		return code;
	}
}
