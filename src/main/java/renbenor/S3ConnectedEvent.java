package renbenor;

import java.util.EventObject;

/**
 * Fires the status code and message sent by the server when a connection to the server is established.
 *
 */
public class S3ConnectedEvent extends EventObject {
  //public fields
  public int statusCode = 0;
  /**
   * statusCode and description come straight from the engine's connection callback.
   */
  public String description = null;

  S3ConnectedEvent(Object source) {
    super(source);
  }

}
