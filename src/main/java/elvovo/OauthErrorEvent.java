package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired with information about errors.
/// </summary>
public class OauthErrorEvent extends EventObject {
 
  public int errorCode = 0;
  public String description = null;

  /**
   * Also raised with code -1 when another handler of the same listener throws.
   */
  OauthErrorEvent(Object source) {
    super(source);
  }
}
