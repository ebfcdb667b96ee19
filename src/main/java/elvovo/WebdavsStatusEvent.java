/*
 * HTTP version, status code and description for the listener's status method, copied by fireStatus
 * from its arguments.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsStatusEvent extends EventObject { 

	public String HTTPVersion;

	public int statusCode;

	public String description;


	WebdavsStatusEvent(Object source) {
		super(source);

		HTTPVersion = null;
		statusCode = 0;
		description = null;
	}
}
