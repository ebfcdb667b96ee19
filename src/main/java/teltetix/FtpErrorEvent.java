package teltetix;

/**
 * Information about errors that occur for a particular transaction.
 * 
 */
public class FtpErrorEvent extends java.util.EventObject {
	/**
	 * Created by Ftp for core errors and for exceptions thrown by other handlers, which use code
	 * -1.
	 */
	FtpErrorEvent(Object source) {
        super(source);
    }
    
	
	
	  // An error code associated with this particular transaction.
	public int errorCode = 0;
  // A text description corresponding to the error code.
	public String description = null;
	
}
