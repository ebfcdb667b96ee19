/*
 * Error code and text for the listener's error method. fireError fills it, and each other fire
 * method builds one when its listener throws.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsErrorEvent extends EventObject { 

	public int errorCode;

	public String description;


	WebdavsErrorEvent(Object source) {
		super(source);

		errorCode = 0;
		description = null;
	}
}
