/*
 * Event for connection status changes, carrying the connection event name, status code and
 * description from the engine.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsConnectionStatusEvent extends EventObject {

  public String connectionEvent;
  public int statusCode;
  public String description;

  WebuploadsConnectionStatusEvent(Object source) {
    super(source);

    connectionEvent = null;
    statusCode = 0;
    description = null;
  }

}
