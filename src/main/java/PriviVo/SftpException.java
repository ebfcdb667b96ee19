package PriviVo;

/**
 * Error raised by the SSH and SFTP engines: a numeric code and a message. Unchecked, since the
 * engines throw it from methods that declare nothing.
 */
public class SftpException extends RuntimeException {
    private int code;

    public SftpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SftpException(String message) {
        this(0, message);
    }

    public SftpException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    /**
     * Wraps another exception; an SftpException keeps its code and message.
     */
    /**
     * A new message for the cause, keeping its code.
     */
    public SftpException(Throwable cause, String message) {
        super(message, cause);
        this.code = (cause instanceof SftpException) ? ((SftpException) cause).getCode() : 1000;
    }

    public SftpException(Throwable cause) {
        super(messageOf(cause), cause);
        this.code = (cause instanceof SftpException) ? ((SftpException) cause).getCode() : 1000;
    }

    public int getCode() {
        return code;
    }

    /**
     * The message of an exception, or its class name when it has none.
     */
    public static String messageOf(Throwable e) {
        if (e == null) {
            return "";
        }
        String message = e.getMessage();
        return (message == null || message.length() == 0) ? e.getClass().getName() : message;
    }

    public static String describe(Throwable e) {
        return messageOf(e);
    }
}
