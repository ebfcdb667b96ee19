package elvovo;

import java.util.EventObject;

/**
 * This event fires when the server redirects the request to another location.
 *
 * The accept value set by the listener is passed back to the component.
 */
public class HttpsRedirectEvent extends EventObject {
  public String location = null;

  /**
   * Starts as the component's value, and whatever the listener leaves here is copied back after it
   * returns.
   */
  public boolean accept = false;


  HttpsRedirectEvent(Object source) {
    super(source);
  }
}
