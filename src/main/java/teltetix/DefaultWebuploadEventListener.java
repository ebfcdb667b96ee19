package teltetix;

/**
 * This class implements the WebuploadEventListener interface.
 **/
public class DefaultWebuploadEventListener implements WebuploadEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultWebuploadEventListener() {
		super();
	};

}
