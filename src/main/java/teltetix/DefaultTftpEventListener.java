package teltetix;

/**
 * This class implements the TftpEventListener interface.
 **/
public class DefaultTftpEventListener implements TftpEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultTftpEventListener() {
		super();
	};

}
