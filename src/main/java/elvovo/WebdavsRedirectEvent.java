/*
 * Redirect target plus an accept flag the listener may change. fireRedirect copies that flag back.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsRedirectEvent extends EventObject { 

	public String location;

	public boolean accept;


	WebdavsRedirectEvent(Object source) {
		super(source);

		location = null;
		accept = false;
	}
}
