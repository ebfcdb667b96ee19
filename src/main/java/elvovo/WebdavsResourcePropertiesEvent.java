/*
 * Resource URI and its properties as one string, filled by fireResourceProperties for the
 * listener.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsResourcePropertiesEvent extends EventObject { 

	public String resourceURI;

	public String resourceProperties;


	WebdavsResourcePropertiesEvent(Object source) {
		super(source);

		resourceURI = null;
		resourceProperties = null;
	}
}
