package elvovo;

import RalvoTix.StatusException;

public class ElvoVoException extends java.lang.Exception {
    private int code;
    /**
     * Skips any chain of StatusException wrappers. Returns the first cause of another type, or
     * null if the chain ends.
     */
    private static Throwable unwrapCause(Throwable throwable) {
        while (throwable != null && throwable instanceof StatusException) {
            throwable = throwable.getCause();
        }
        return throwable;
    }

    /**
    * Basic constructor.
    * Constructs an ElvoVoException using an internal exception.
    * @param    ex   The internal exception.
    */
    public ElvoVoException(StatusException ex) {
        // Message and code come from the outer exception. Only the cause is unwrapped.
        super(ex.getMessage(), unwrapCause(ex));
        code = ex.getCode();
    }
    
    /**
    * Basic accessor.
    * Returns the exception code.
    */
    public int getCode() {return code;}

}
