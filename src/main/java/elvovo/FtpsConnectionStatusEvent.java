package elvovo;

/**
 * Reports a change in the connection status.
 * 
 */
public class FtpsConnectionStatusEvent extends java.util.EventObject {
	/**
	 * Only Ftps creates this event, and it fills the public fields before calling the listener.
	 */
	FtpsConnectionStatusEvent(Object source) {
        super(source);
    }
    
	
	
	  // The text of the connection event that has taken place.
	public String connectionEvent = null;
  // A numeric code for the connection event.
	public int statusCode = 0;
  // A text description of the event..
	public String description = null;
	
}
