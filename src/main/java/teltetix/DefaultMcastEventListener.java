package teltetix;

/**
 * This class implements the McastEventListener interface.
 **/
public class DefaultMcastEventListener implements McastEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultMcastEventListener() {
		super();
	};

}
