package teltetix;

/**
 * This class implements the RexecEventListener interface.
 **/
public class DefaultRexecEventListener implements RexecEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultRexecEventListener() {
		super();
	};

}
