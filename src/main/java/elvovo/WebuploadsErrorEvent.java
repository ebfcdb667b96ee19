/*
 * Error event with code and description; it is also built when a listener throws.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsErrorEvent extends EventObject {

  public int errorCode;
  public String description;

  WebuploadsErrorEvent(Object source) {
    super(source);

    errorCode = 0;
    description = null;
  }

}
