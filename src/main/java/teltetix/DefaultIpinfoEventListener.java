package teltetix;

/**
 * This class implements the IpinfoEventListener interface.
 **/
public class DefaultIpinfoEventListener implements IpinfoEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultIpinfoEventListener() {
		super();
	};

}
