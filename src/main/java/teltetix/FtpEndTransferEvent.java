package teltetix;

/**
 * Fired immediately after a file transfer ends.
 * 
 */
public class FtpEndTransferEvent extends java.util.EventObject {
	/**
	 * Only Ftp creates this event, and it sets the direction before calling the listener.
	 */
	FtpEndTransferEvent(Object source) {
        super(source);
    }
    
	
	
	  // This is the direction of the transfer.
	public int direction = 0;
	
}
