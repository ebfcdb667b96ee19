package teltetix;

/**
 * This class implements the FilemailerEventListener interface.
 **/
public class DefaultFilemailerEventListener implements FilemailerEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultFilemailerEventListener() {
		super();
	};

}
