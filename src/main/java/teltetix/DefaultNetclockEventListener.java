package teltetix;

/**
 * This class implements the NetclockEventListener interface.
 **/
public class DefaultNetclockEventListener implements NetclockEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultNetclockEventListener() {
		super();
	};

}
