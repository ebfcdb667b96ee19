package teltetix;

/**
 * This class implements the WhoisEventListener interface.
 **/
public class DefaultWhoisEventListener implements WhoisEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultWhoisEventListener() {
		super();
	};

}
