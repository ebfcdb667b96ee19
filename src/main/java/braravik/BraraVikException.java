package braravik;

import SelraRen.bb;

public class BraraVikException extends Exception {
    
    private int errorCode;
    
    /**
     * Walks past any chain of bb wrappers to the first other cause. Returns null when the chain
     * holds only bb.
     */
    private static Throwable unwrapCause(Throwable cause) {
        Throwable retCause = cause;
        while(retCause != null) {
            if(retCause instanceof bb)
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
    public BraraVikException(bb cause) {
        super(cause.getMessage(), unwrapCause(cause));
        // The code comes from the outermost bb, not from the unwrapped cause.
        this.errorCode = cause.a();
    }
}
