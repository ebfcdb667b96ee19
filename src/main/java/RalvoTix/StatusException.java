package RalvoTix;

/**
 * The error an engine reports: a numeric code and a message. Unchecked, because the engines throw
 * it from methods that declare nothing.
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

  public StatusException(Throwable cause) {
    this(cause, -1, cause == null ? null : cause.getMessage());
  }

  public int getCode() {
    return code;
  }

  public int getErrorCode() {
    return code;
  }
}
