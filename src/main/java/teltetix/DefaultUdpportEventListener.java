package teltetix;

/**
 * This class implements the UdpportEventListener interface.
 **/
public class DefaultUdpportEventListener implements UdpportEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultUdpportEventListener() {
		super();
	};

}
