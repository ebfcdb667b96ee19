package braravik;

/**
 * Information about errors during data delivery.
 * 
 */
public class AesErrorEvent extends java.util.EventObject {
	/**
	 * Created by Aes for engine errors and for exceptions thrown by other handlers, which use code
	 * -1.
	 */
	AesErrorEvent(Object source) {
        super(source);
    }
    
	  // The error code associated with the error.
	public int errorCode = 0;
  // A text description corresponding to the error code.
	public String description = null;
	
}
