package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired before a transfer begins.
/// </summary>
public class OauthStartTransferEvent extends EventObject {
 
  public int direction = 0;

  /**
   * Only Oauth creates these. Changing direction in a handler has no effect.
   */
  OauthStartTransferEvent(Object source) {
    super(source);
  }
}
