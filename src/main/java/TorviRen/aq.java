package TorviRen;

/**
 * Unchecked exception of the library engines: a message with an error code, read through a().
 */
public class aq extends RuntimeException {
	private final int code;

	public aq(int code, String message) {
		super(message);
		this.code = code;
	}

	public aq(Throwable cause, int code, String message) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * Code -1: no particular error code.
	 */
	public aq(String message) {
		this(-1, message);
	}

	/**
	 * The error code.
	 */
	public int a() {
		return code;
	}
}
