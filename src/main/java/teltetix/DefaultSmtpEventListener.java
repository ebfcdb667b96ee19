package teltetix;

/**
 * This class implements the SmtpEventListener interface.
 **/
public class DefaultSmtpEventListener implements SmtpEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultSmtpEventListener() {
		super();
	};

}
