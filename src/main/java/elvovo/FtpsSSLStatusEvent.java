package elvovo;

/**
 * Shows the progress of the secure connection.
 * 
 */
public class FtpsSSLStatusEvent extends java.util.EventObject {
	/**
	 * Only Ftps creates this event, and it sets the message before calling the listener.
	 */
	FtpsSSLStatusEvent(Object source) {
        super(source);
    }
    
	
	
	  // The status message.
	public String message = null;
	
}
