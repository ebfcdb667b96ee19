package teltetix;

/**
 * This class implements the XmppEventListener interface.
 **/
public class DefaultXmppEventListener implements XmppEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultXmppEventListener() {
		super();
	};

}
