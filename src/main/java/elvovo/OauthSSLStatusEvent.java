package elvovo;

import java.util.EventObject;

/// <summary>
/// Shows the progress of the secure connection.
/// </summary>
public class OauthSSLStatusEvent extends EventObject {
 
  public String message = null;

  /**
   * Only Oauth creates these. Changing message in a handler has no effect.
   */
  OauthSSLStatusEvent(Object source) {
    super(source);
  }
}
