package teltetix;

/**
 * This class implements the RshellEventListener interface.
 **/
public class DefaultRshellEventListener implements RshellEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultRshellEventListener() {
		super();
	};

}
