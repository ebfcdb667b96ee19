/*
 * Redirect event; the listener sets accept, which Webuploads copies back to the engine.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsRedirectEvent extends EventObject {

  public String location;
  public boolean accept;

  WebuploadsRedirectEvent(Object source) {
    super(source);

    location = null;
    accept = false;
  }

}
