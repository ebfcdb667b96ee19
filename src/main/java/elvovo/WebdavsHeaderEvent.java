/*
 * One header field and value, delivered once per fireHeader call.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsHeaderEvent extends EventObject { 

	public String field;

	public String value;


	WebdavsHeaderEvent(Object source) {
		super(source);

		field = null;
		value = null;
	}
}
