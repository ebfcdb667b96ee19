package elvovo;

import java.util.EventObject;

/**
 * This event fires when the HTTP connection is established.
 */
public class HttpsConnectedEvent extends EventObject {
  /**
   * Filled in by Https before the listener runs; only this package can construct it.
   */
  public int statusCode = 0;

   public String description = null;


   HttpsConnectedEvent(Object source) {
      super(source);
   }
}
