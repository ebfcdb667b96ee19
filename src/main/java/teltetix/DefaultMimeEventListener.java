package teltetix;

/**
 * This class implements the MimeEventListener interface.
 **/
public class DefaultMimeEventListener implements MimeEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultMimeEventListener() {
		super();
	};

}
