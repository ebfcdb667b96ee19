package elvovo;

import java.util.EventObject;

/**
 * Fired upon the receipt of a server certificate during the SSL/TLS negotiation.
 *
 * The accept value set by the listener is passed back to the component.
 */
public class HttpsSSLServerAuthenticationEvent extends EventObject {
  /**
   * Same array the engine passed, not a copy.
   */
  public byte[] certEncoded = null;

   public String certSubject = null;

   public String certIssuer = null;

   public String status = null;

   /**
    * Starts as the component's value, and whatever the listener leaves here is copied back to the
    * component, even if the listener threw.
    */
   public boolean accept = false;


   HttpsSSLServerAuthenticationEvent(Object source) {
      super(source);
   }
}
