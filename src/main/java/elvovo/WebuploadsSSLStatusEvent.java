/*
 * Event carrying one SSL status message string from the engine.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsSSLStatusEvent extends EventObject {

  public String message;

  WebuploadsSSLStatusEvent(Object source) {
    super(source);

    message = null;
  }

}
