/*
 * Carries one progress report from Oauth.fireTransfer; text is the engine's array, not a copy.
 */
package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired while data transfers.
/// </summary>
public class OauthTransferEvent extends EventObject {
 
  public int direction = 0;
  public long bytesTransferred = 0;
  public int percentDone = 0;
  public byte[] text = null;

  OauthTransferEvent(Object source) {
    super(source);
  }
}
