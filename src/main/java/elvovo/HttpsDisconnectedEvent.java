package elvovo;

import java.util.EventObject;

/**
 * This event fires when the client disconnects from the server.
 */
public class HttpsDisconnectedEvent extends EventObject {
  /**
   * Filled in by Https before disconnected is called; only this package can construct it.
   */
  public int statusCode = 0;

  public String description = null;


  HttpsDisconnectedEvent(Object source) {
    super(source);
  }
}
