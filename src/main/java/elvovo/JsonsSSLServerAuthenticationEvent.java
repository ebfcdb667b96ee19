package elvovo;

import java.util.EventObject;

/**
  Parameters of the Jsons component's SSLServerAuthentication event.
*/
public class JsonsSSLServerAuthenticationEvent extends EventObject
{
  /**
 * A certificate in binary format.
  */
  public byte[] certEncoded;

  /**
 * The subject of the certificate.
  */
  public String certSubject;

  /**
 * The issuer of the certificate.
  */
  public String certIssuer;

  /**
 * Textual description of the certificate status.
  */
  public String status;

  /**
 * Whether to accept the certificate or not.
  */
  public boolean accept;


  // Constructors
  JsonsSSLServerAuthenticationEvent(Object source)
  {
    // Package-private, so only this package raises the event. EventObject rejects a null source
    // with IllegalArgumentException.
    super(source);
  }

}
