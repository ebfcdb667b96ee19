package teltetix;

/**
 * This class implements the WebformEventListener interface.
 **/
public class DefaultWebformEventListener implements WebformEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultWebformEventListener() {
		super();
	};

}
