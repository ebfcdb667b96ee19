package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired when the server sends a cookie.
/// </summary>
public class OauthSetCookieEvent extends EventObject {
 
  public String name = null;
  public String value = null;
  public String expires = null;
  public String domain = null;
  public String path = null;
  public boolean secure = false;

  /**
   * Changing these fields has no effect, because Oauth reads nothing back from this event.
   */
  OauthSetCookieEvent(Object source) {
    super(source);
  }
}
