package teltetix;

/**
 * This class implements the JsonEventListener interface.
 **/
public class DefaultJsonEventListener implements JsonEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultJsonEventListener() {
		super();
	};

}
