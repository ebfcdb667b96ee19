package teltetix;

/**
 * Fired immediately when a file transfer has started.
 * 
 */
public class FtpStartTransferEvent extends java.util.EventObject {
	/**
	 * Only Ftp creates this event, and it sets the direction before calling the listener.
	 */
	FtpStartTransferEvent(Object source) {
        super(source);
    }
    
	
	
	  // This is the direction of the transfer.
	public int direction = 0;
	
}
