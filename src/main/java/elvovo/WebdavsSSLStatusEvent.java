/*
 * Wraps the single message string that fireSSLStatus hands to the listener.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsSSLStatusEvent extends EventObject { 

	public String message;


	WebdavsSSLStatusEvent(Object source) {
		super(source);

		message = null;
	}
}
