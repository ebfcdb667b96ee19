package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired when a connection is closed.
/// </summary>
public class OauthDisconnectedEvent extends EventObject {
 
  public int statusCode = 0;
  public String description = null;

  /**
   * Only Oauth creates these. Oauth does not read the fields back after the handler.
   */
  OauthDisconnectedEvent(Object source) {
    super(source);
  }
}
