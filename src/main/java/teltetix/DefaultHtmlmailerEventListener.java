package teltetix;

/**
 * This class implements the HtmlmailerEventListener interface.
 **/
public class DefaultHtmlmailerEventListener implements HtmlmailerEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultHtmlmailerEventListener() {
		super();
	};

}
