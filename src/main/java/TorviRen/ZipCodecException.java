package TorviRen;

import java.io.IOException;

/**
 * Error of the zip engine, with its error code.
 */
public class ZipCodecException extends EngineException {

	public ZipCodecException(int code, String message) {
		super(code, message);
	}

	public ZipCodecException(Throwable cause, int code, String message) {
		super(cause, code, message);
	}

	public ZipCodecException(String message) {
		super(message);
	}

	/**
	 * Wraps another exception. An engine exception keeps its code; an I/O error gets code 1,
	 * anything else -1.
	 */
	public ZipCodecException(Exception cause) {
		super(cause, cause instanceof EngineException ? ((EngineException) cause).getCode() : cause instanceof IOException ? 1 : -1, messageOf(cause));
	}

	public int getErrorCode() {
		return getCode();
	}

	/**
	 * The message of e, or its class name when it has none.
	 */
	public static String messageOf(Exception e) {
		if (e == null) {
			return "";
		}
		String message = e.getMessage();
		return message == null ? e.getClass().getName() : message;
	}
}
