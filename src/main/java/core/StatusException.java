package core;

/**
 * An error with a status code, raised by the component engines. It is unchecked: the engines throw
 * it from methods that declare nothing, and the public exceptions of each package take their
 * message and code from it.
 */
public class StatusException extends RuntimeException {
    private final int code;

    public StatusException(int code, String message) {
        super(message);
        this.code = code;
    }

    public StatusException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    /**
     * The status code of the failure.
     */
    public int getCode() {
        return code;
    }
}
