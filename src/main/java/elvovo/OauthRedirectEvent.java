package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired when a redirect comes in.
/// </summary>
public class OauthRedirectEvent extends EventObject {
 
  public String location = null;
  public boolean accept = false;

  /**
   * Set accept to decide; Oauth copies it back once the handler returns or throws.
   */
  OauthRedirectEvent(Object source) {
    super(source);
  }
}
