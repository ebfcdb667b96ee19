package teltetix;

/**
 * This class implements the DnsEventListener interface.
 **/
public class DefaultDnsEventListener implements DnsEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultDnsEventListener() {
		super();
	};

}
