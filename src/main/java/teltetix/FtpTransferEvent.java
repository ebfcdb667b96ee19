package teltetix;

/**
 * Information about the progress of the file transfer process.
 * 
 */
public class FtpTransferEvent extends java.util.EventObject {
	/**
	 * Only Ftp creates this event. The text field refers to the core's array as passed, not a
	 * copy.
	 */
	FtpTransferEvent(Object source) {
        super(source);
    }
    
	
	
	  // This is the direction of the file transfer.
	public int direction = 0;
  // The total number of bytes transferred as of this event.
	public long bytesTransferred = 0L;
  // The percentage of the file transferred.
	public int percentDone = 0;
  // The data transferred with this event.
	public byte[] text = null;
	
}
