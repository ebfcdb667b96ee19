package teltetix;

import java.util.EventObject;

/**
 * Filled by fireSetCookie; expires arrives as a String and secure as a flag.
 */
public class WebdavSetCookieEvent extends EventObject { 

	public String name;

	public String value;

	public String expires;

	public String domain;

	public String path;

	public boolean secure;


	WebdavSetCookieEvent(Object source) {
		super(source);

		name = null;
		value = null;
		expires = null;
		domain = null;
		path = null;
		secure = false;
	}
}
