package teltetix;

/**
 * This class implements the NntpEventListener interface.
 **/
public class DefaultNntpEventListener implements NntpEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultNntpEventListener() {
		super();
	};

}
