package teltetix;

/**
 * This class implements the RssEventListener interface.
 **/
public class DefaultRssEventListener implements RssEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultRssEventListener() {
		super();
	};

}
