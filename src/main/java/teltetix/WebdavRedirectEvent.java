package teltetix;

import java.util.EventObject;

/**
 * accept starts from the caller's autoFollow value; its final value is written back.
 */
public class WebdavRedirectEvent extends EventObject { 

	public String location;

	public boolean accept;


	WebdavRedirectEvent(Object source) {
		super(source);

		location = null;
		accept = false;
	}
}
