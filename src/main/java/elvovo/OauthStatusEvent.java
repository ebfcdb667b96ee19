package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired when the HTTP server responds with a status line.
/// </summary>
public class OauthStatusEvent extends EventObject {
 
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  /**
   * Only Oauth creates these. The fields are not read back after the handler.
   */
  OauthStatusEvent(Object source) {
    super(source);
  }
}
