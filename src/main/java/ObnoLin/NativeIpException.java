package ObnoLin;

/**
 * The engines' status exception: a numeric code with its message. Unchecked, since the engines
 * throw it from methods that declare nothing.
 */
public class NativeIpException extends RuntimeException {

    private final int code;

    public NativeIpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public NativeIpException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The message of any exception, falling back to its class name when it has none.
     */
    public static String messageOf(Exception ex) {
        if (ex == null) return "";
        String msg = ex.getMessage();
        return msg != null ? msg : ex.getClass().getName();
    }

    /**
     * The code of a NativeIpException, otherwise 0.
     */
    public static int codeOf(Exception ex) {
        return (ex instanceof NativeIpException) ? ((NativeIpException) ex).getCode() : 0;
    }
}
