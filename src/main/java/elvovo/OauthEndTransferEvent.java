package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired when a transfer ends.
/// </summary>
public class OauthEndTransferEvent extends EventObject {
 
  public int direction = 0;

  /**
   * Only Oauth creates these. Changing direction in a handler has no effect.
   */
  OauthEndTransferEvent(Object source) {
    super(source);
  }
}
