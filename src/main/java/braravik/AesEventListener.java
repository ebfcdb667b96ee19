package braravik;

/**
 * The interface for receiving Aes events.
 */
public interface AesEventListener extends java.util.EventListener {

	/**
	 * Information about errors during data delivery.
	 * 
	 */
	void error(AesErrorEvent e);
	/**
	 * Fired as progress is made.
	 * 
	 */
	void progress(AesProgressEvent e);

}
