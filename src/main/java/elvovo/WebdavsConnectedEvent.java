/*
 * Carries the status code and description that fireConnected copies from its arguments.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsConnectedEvent extends EventObject { 

	public int statusCode;

	public String description;


	WebdavsConnectedEvent(Object source) {
		super(source);

		statusCode = 0;
		description = null;
	}
}
