package teltetix;

/**
 * Shows the progress of the encoding or decoding.
 * 
 */
public class NetcodeProgressEvent extends java.util.EventObject {
	/**
	 * Only Netcode creates this event, and it sets the percentage before calling the listener.
	 */
	NetcodeProgressEvent(Object source) {
        super(source);
    }
    
	
	
	  // The percentage of the operation that is done.
	public int percentDone = 0;
	
}
