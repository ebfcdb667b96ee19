package telrifen;

public class TelriFenException extends java.lang.Exception {
    
    /**
     * Skips nested library exceptions to reach the underlying cause.
     */
    private static Throwable unwrapCause(Throwable cause) {
        // Stops at the first cause that is not an aq, or returns null when every link is one.
        while (cause != null && cause instanceof TorviRen.aq) {
            cause = cause.getCause();
        }
        return cause;
    }
    
    private int code;
    
    public TelriFenException(TorviRen.aq e) {
        super(e.getMessage(), unwrapCause(e));
        // The code comes from e.a(), while the message comes from e itself.
        this.code = e.a();
    }
    
    public int getCode() {
        return this.code;
    }
}
