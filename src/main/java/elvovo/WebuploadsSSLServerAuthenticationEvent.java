/*
 * Event for server certificate checks, with the encoded certificate, subject, issuer and status.
 * The listener's accept value is copied back to the engine.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsSSLServerAuthenticationEvent extends EventObject {

  public byte[] certEncoded;
  public String certSubject;
  public String certIssuer;
  public String status;
  public boolean accept;

  WebuploadsSSLServerAuthenticationEvent(Object source) {
    super(source);

    certEncoded = null;
    certSubject = null;
    certIssuer = null;
    status = null;
    accept = false;
  }

}
