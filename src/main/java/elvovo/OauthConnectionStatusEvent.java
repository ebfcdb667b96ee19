package elvovo;

import java.util.EventObject;

/// <summary>
/// Shows the progress of the connection.
/// </summary>
public class OauthConnectionStatusEvent extends EventObject {
 
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  /**
   * Only Oauth creates these. Changing the fields in a handler has no effect.
   */
  OauthConnectionStatusEvent(Object source) {
    super(source);
  }
}
