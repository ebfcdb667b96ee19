package elvovo;

import java.util.EventObject;

/**
 * Fires for each header field and value received from the server.
 */
public class HttpsHeaderEvent extends EventObject {
  /**
   * Set by Https before header is called, one event per field and value.
   */
  public String field = null;

  public String value = null;


  HttpsHeaderEvent(Object source) {
    super(source);
  }
}
