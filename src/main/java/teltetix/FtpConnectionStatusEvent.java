package teltetix;

/**
 * Reports a change in the connection status.
 * 
 */
public class FtpConnectionStatusEvent extends java.util.EventObject {
	/**
	 * Only Ftp creates this event, and it fills the public fields before calling the listener.
	 */
	FtpConnectionStatusEvent(Object source) {
        super(source);
    }
    
	
	
	  // The text of the connection event that has taken place.
	public String connectionEvent = null;
  // A numeric code for the connection event.
	public int statusCode = 0;
  // A text description of the event..
	public String description = null;
	
}
