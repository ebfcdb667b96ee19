package teltetix;

import java.util.EventObject;

/**
 * Filled by fireDisconnected; statusCode carries that method's errorCode argument.
 */
public class WebdavDisconnectedEvent extends EventObject { 

	public int statusCode;

	public String description;


	WebdavDisconnectedEvent(Object source) {
		super(source);

		statusCode = 0;
		description = null;
	}
}
