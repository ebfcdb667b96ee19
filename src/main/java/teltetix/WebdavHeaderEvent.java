package teltetix;

import java.util.EventObject;

/**
 * Filled by fireHeader with one field and value pair per event.
 */
public class WebdavHeaderEvent extends EventObject { 

	public String field;

	public String value;


	WebdavHeaderEvent(Object source) {
		super(source);

		field = null;
		value = null;
	}
}
