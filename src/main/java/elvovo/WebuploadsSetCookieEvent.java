/*
 * Event holding a cookie's name, value, expiry, domain, path and secure flag exactly as reported.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsSetCookieEvent extends EventObject {

  public String name;
  public String value;
  public String expires;
  public String domain;
  public String path;
  public boolean secure;

  WebuploadsSetCookieEvent(Object source) {
    super(source);

    name = null;
    value = null;
    expires = null;
    domain = null;
    path = null;
    secure = false;
  }

}
