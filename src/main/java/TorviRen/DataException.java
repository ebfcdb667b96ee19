package TorviRen;

/**
 * Thrown when a required data argument is missing; the message names the argument.
 */
public class DataException extends EngineException {
	public DataException(String message) {
		super(message);
	}
}
