package teltetix;

/**
 * This class implements the SnppEventListener interface.
 **/
public class DefaultSnppEventListener implements SnppEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultSnppEventListener() {
		super();
	};

}
