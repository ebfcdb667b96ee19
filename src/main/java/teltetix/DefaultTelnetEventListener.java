package teltetix;

/**
 * This class implements the TelnetEventListener interface.
 **/
public class DefaultTelnetEventListener implements TelnetEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultTelnetEventListener() {
		super();
	};

}
