package teltetix;

import java.util.EventObject;

/**
 * Filled by fireConnectionStatus; fields stay null or zero until then.
 */
public class WebdavConnectionStatusEvent extends EventObject { 

	public String connectionEvent;

	public int statusCode;

	public String description;


	WebdavConnectionStatusEvent(Object source) {
		super(source);

		connectionEvent = null;
		statusCode = 0;
		description = null;
	}
}
