package teltetix;

/**
 * This class implements the CaldavEventListener interface.
 **/
public class DefaultCaldavEventListener implements CaldavEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultCaldavEventListener() {
		super();
	};

}
