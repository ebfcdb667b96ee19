package teltetix;

/**
 * The interface for receiving Netcode events.
 */
public interface NetcodeEventListener extends java.util.EventListener {

	/**
	 * Information about errors during the encoding or decoding.
	 * 
	 */
	void error(NetcodeErrorEvent e);
	/**
	 * Shows the progress of the encoding or decoding.
	 * 
	 */
	void progress(NetcodeProgressEvent e);

}
