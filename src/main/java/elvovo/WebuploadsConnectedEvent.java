/*
 * Event for the connected callback, carrying the status code and description from the engine.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsConnectedEvent extends EventObject {

  public int statusCode;
  public String description;

  WebuploadsConnectedEvent(Object source) {
    super(source);

    statusCode = 0;
    description = null;
  }

}
