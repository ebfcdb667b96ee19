package teltetix;

/**
 * This class implements the SyslogEventListener interface.
 **/
public class DefaultSyslogEventListener implements SyslogEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultSyslogEventListener() {
		super();
	};
}
