package teltetix;

/**
 * This class implements the OdataEventListener interface.
 **/
public class DefaultOdataEventListener implements OdataEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultOdataEventListener() {
		super();
	};

}
