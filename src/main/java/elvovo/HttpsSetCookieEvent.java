package elvovo;

import java.util.EventObject;

/**
 * This event fires when the server sends a cookie.
 */
public class HttpsSetCookieEvent extends EventObject {
  /**
   * All fields are set by Https from the engine's values before setCookie is called; changing them
   * does not affect the component.
   */
  public String name = null;

   public String value = null;

   public String expires = null;

   public String domain = null;

   public String path = null;

   public boolean secure = false;


   HttpsSetCookieEvent(Object source) {
      super(source);
   }
}
