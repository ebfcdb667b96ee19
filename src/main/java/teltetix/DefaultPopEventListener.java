package teltetix;

/**
 * This class implements the PopEventListener interface.
 **/
public class DefaultPopEventListener implements PopEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultPopEventListener() {
		super();
	};

}
