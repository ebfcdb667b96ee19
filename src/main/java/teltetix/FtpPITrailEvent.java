package teltetix;

/**
 * Control information that has been sent or received.
 * 
 */
public class FtpPITrailEvent extends java.util.EventObject {
	/**
	 * Only Ftp creates this event, and it sets both fields before calling the listener.
	 */
	FtpPITrailEvent(Object source) {
        super(source);
    }
    
	
	
	  // The direction of the message.
	public int direction = 0;
  // The contents of the message.
	public String message = null;
	
}
