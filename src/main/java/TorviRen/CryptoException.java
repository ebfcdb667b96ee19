package TorviRen;

/**
 * Error of a crypto primitive: an unsupported algorithm, a bad key or bad parameters.
 */
public class CryptoException extends EngineException {
	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(Throwable cause, String message) {
		super(cause, -1, message);
	}
}
