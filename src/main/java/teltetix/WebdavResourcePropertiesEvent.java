package teltetix;

import java.util.EventObject;

/**
 * resourceURI takes resourceURL; all available properties arrive as one string.
 */
public class WebdavResourcePropertiesEvent extends EventObject { 

	public String resourceURI;

	public String resourceProperties;


	WebdavResourcePropertiesEvent(Object source) {
		super(source);

		resourceURI = null;
		resourceProperties = null;
	}
}
