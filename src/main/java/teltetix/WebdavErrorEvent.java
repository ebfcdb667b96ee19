package teltetix;

import java.util.EventObject;

/**
 * Sent for reported errors and for exceptions thrown by other listener callbacks.
 */
public class WebdavErrorEvent extends EventObject { 

	public int errorCode;

	public String description;


	WebdavErrorEvent(Object source) {
		super(source);

		errorCode = 0;
		description = null;
	}
}
