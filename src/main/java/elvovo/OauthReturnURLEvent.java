package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired for a request to the return URL.
/// </summary>
public class OauthReturnURLEvent extends EventObject {
 
  public String URLPath = null;
  public String queryString = null;
  public String responseHeaders = null;
  public String responseBody = null;

  /**
   * Oauth reads responseHeaders and responseBody back after the handler, so the handler may set
   * them.
   */
  OauthReturnURLEvent(Object source) {
    super(source);
  }
}
