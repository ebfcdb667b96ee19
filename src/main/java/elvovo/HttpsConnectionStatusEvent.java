package elvovo;

import java.util.EventObject;

// Reports a change in the state of the connection.
public class HttpsConnectionStatusEvent extends EventObject {
  /**
   * Fields are set by Https just before connectionStatus is called; only this package can
   * construct it.
   */
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;
  HttpsConnectionStatusEvent(Object source) {
    super(source);
  }
}
