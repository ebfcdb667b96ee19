package teltetix;

/**
 * This class implements the RcpEventListener interface.
 **/
public class DefaultRcpEventListener implements RcpEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultRcpEventListener() {
		super();
	};

}
