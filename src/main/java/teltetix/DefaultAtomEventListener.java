package teltetix;

/**
 * This class implements the AtomEventListener interface.
 **/
public class DefaultAtomEventListener implements AtomEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultAtomEventListener() {
		super();
	};

}
