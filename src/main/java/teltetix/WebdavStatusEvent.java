package teltetix;

import java.util.EventObject;

/**
 * Filled by fireStatus; HTTPVersion takes that method's httpVersion argument.
 */
public class WebdavStatusEvent extends EventObject { 

	public String HTTPVersion;

	public int statusCode;

	public String description;


	WebdavStatusEvent(Object source) {
		super(source);

		HTTPVersion = null;
		statusCode = 0;
		description = null;
	}
}
