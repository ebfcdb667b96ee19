package teltetix;

/**
 * This class implements the ImapEventListener interface.
 **/
public class DefaultImapEventListener implements ImapEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultImapEventListener() {
		super();
	};

}
