package teltetix;

/**
 * This class implements the IpdaemonEventListener interface.
 **/
public class DefaultIpdaemonEventListener implements IpdaemonEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultIpdaemonEventListener() {
		super();
	};

}
