package teltetix;

/**
 * This class implements the SoapEventListener interface.
 **/
public class DefaultSoapEventListener implements SoapEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultSoapEventListener() {
		super();
	};

}
