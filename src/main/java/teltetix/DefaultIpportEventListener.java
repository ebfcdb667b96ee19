package teltetix;

/**
 * This class implements the IpportEventListener interface.
 **/
public class DefaultIpportEventListener implements IpportEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultIpportEventListener() {
		super();
	};

}
