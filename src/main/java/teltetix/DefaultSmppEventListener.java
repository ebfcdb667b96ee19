package teltetix;

/**
 * This class implements the SmppEventListener interface.
 **/
public class DefaultSmppEventListener implements SmppEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultSmppEventListener() {
		super();
	};

}
