package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired after the server presents its certificate to the client.
/// </summary>
public class OauthSSLServerAuthenticationEvent extends EventObject {
 
  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  public boolean accept = false;

  /**
   * accept starts as the engine's value and is copied back; the other fields are not read back.
   */
  OauthSSLServerAuthenticationEvent(Object source) {
    super(source);
  }
}
