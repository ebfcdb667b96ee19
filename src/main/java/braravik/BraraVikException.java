package braravik;

import SelraRen.EngineException;

public class BraraVikException extends Exception {
    
    private int errorCode;
    
    /**
     * Walks past any chain of EngineException wrappers to the first other cause. Returns null
     * when the chain holds only EngineException.
     */
    private static Throwable unwrapCause(Throwable cause) {
        Throwable retCause = cause;
        while(retCause != null) {
            if(retCause instanceof EngineException)
                retCause = retCause.getCause();
            else
                return retCause;
        }
        return null;
    }

    /**
     * Creates a new instance from an engine error, keeping its message and
     * error code.
     */
    public BraraVikException(EngineException cause) {
        super(cause.getMessage(), unwrapCause(cause));
        // The code comes from the outermost EngineException, not from the unwrapped cause.
        this.errorCode = cause.getCode();
    }
}
