package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired when a connection completes (successfully or not).
/// </summary>
public class OauthConnectedEvent extends EventObject {
 
  public int statusCode = 0;
  public String description = null;

  /**
   * Only Oauth creates these. It reads nothing back from the fields after the handler.
   */
  OauthConnectedEvent(Object source) {
    super(source);
  }
}
