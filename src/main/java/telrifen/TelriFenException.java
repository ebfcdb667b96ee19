package telrifen;

public class TelriFenException extends java.lang.Exception {
    
    /**
     * Skips nested library exceptions to reach the underlying cause.
     */
    private static Throwable unwrapCause(Throwable cause) {
        // Stops at the first cause that is not an EngineException, or returns null when every link is one.
        while (cause != null && cause instanceof TorviRen.EngineException) {
            cause = cause.getCause();
        }
        return cause;
    }
    
    private int code;
    
    public TelriFenException(TorviRen.EngineException e) {
        super(e.getMessage(), unwrapCause(e));
        // The code comes from e.getCode(), while the message comes from e itself.
        this.code = e.getCode();
    }
    
    public int getCode() {
        return this.code;
    }
}
