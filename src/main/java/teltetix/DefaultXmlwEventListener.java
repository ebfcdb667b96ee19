package teltetix;

/**
 * This class implements the XmlwEventListener interface.
 **/
public class DefaultXmlwEventListener implements XmlwEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultXmlwEventListener() {
		super();
	};

}
