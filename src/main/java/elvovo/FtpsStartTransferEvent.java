package elvovo;

/**
 * Fired immediately when a file transfer has started.
 * 
 */
public class FtpsStartTransferEvent extends java.util.EventObject {
	/**
	 * Only Ftps creates this event, and it sets the direction before calling the listener.
	 */
	FtpsStartTransferEvent(Object source) {
        super(source);
    }
    
	
	
	  // This is the direction of the transfer.
	public int direction = 0;
	
}
