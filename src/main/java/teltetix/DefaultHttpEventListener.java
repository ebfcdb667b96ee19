package teltetix;

/**
 * This class implements the HttpEventListener interface.
 **/
public class DefaultHttpEventListener implements HttpEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultHttpEventListener() {
		super();
	};

}
