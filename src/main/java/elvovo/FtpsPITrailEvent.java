package elvovo;

/**
 * Control information that has been sent or received.
 * 
 */
public class FtpsPITrailEvent extends java.util.EventObject {
	/**
	 * Only Ftps creates this event, and it sets both fields before calling the listener.
	 */
	FtpsPITrailEvent(Object source) {
        super(source);
    }
    
	
	
	  // The direction of the message.
	public int direction = 0;
  // The contents of the message.
	public String message = null;
	
}
