package teltetix;

import java.util.EventObject;

/**
 * Filled by Webdav.fireConnected; statusCode carries that method's errorCode argument.
 */
public class WebdavConnectedEvent extends EventObject { 

	public int statusCode;

	public String description;


	WebdavConnectedEvent(Object source) {
		super(source);

		statusCode = 0;
		description = null;
	}
}
