/*
 * Status code and description from fireDisconnected, which stores its errorCode argument in
 * statusCode.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsDisconnectedEvent extends EventObject { 

	public int statusCode;

	public String description;


	WebdavsDisconnectedEvent(Object source) {
		super(source);

		statusCode = 0;
		description = null;
	}
}
