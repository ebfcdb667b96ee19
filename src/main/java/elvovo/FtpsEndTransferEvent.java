package elvovo;

/**
 * Fired immediately after a file transfer ends.
 * 
 */
public class FtpsEndTransferEvent extends java.util.EventObject {
	/**
	 * Only Ftps creates this event, and it sets the direction before calling the listener.
	 */
	FtpsEndTransferEvent(Object source) {
        super(source);
    }
    
	
	
	  // This is the direction of the transfer.
	public int direction = 0;
	
}
