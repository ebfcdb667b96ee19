package elvovo;

import java.util.EventObject;

/**
  Parameters of the Jsons component's SetCookie event.
*/
public class JsonsSetCookieEvent extends EventObject
{
  /**
 * The cookie name.
  */
  public String name;

  /**
 * The cookie value.
  */
  public String value;

  /**
 * The date the cookie expires.
  */
  public String expires;

  /**
 * The domain the cookie belongs to.
  */
  public String domain;

  /**
 * The allowed path to the resource.
  */
  public String path;

  /**
 * Whether the cookie should only be sent over secure sessions such as SSL.
  */
  public boolean secure;


  // Constructors
  JsonsSetCookieEvent(Object source)
  {
    // Only the source is recorded here, so the fields start as null and false until the raiser
    // sets them.
    super(source);
  }

}
