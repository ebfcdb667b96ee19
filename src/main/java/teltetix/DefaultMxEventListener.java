package teltetix;

/**
 * This class implements the MxEventListener interface.
 **/
public class DefaultMxEventListener implements MxEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultMxEventListener() {
		super();
	};

}
