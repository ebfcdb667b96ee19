package elvovo;

import java.util.EventObject;

/**
 * Shows the progress of the secure connection.
 */
public class HttpsSSLStatusEvent extends EventObject {
  /**
   * Set by Https before SSLStatus is called; only this package constructs it.
   */
  public String message = null;


   HttpsSSLStatusEvent(Object source) {
      super(source);
   }
}
