/*
 * Event for the disconnected callback, holding the status code and description from the engine.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsDisconnectedEvent extends EventObject {

  public int statusCode;
  public String description;

  WebuploadsDisconnectedEvent(Object source) {
    super(source);

    statusCode = 0;
    description = null;
  }

}
