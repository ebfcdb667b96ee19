package renbenor;

import java.util.EventObject;

/**
 * Fires the status code and message sent by the server when an existing connection is closed.
 *
 */
public class S3DisconnectedEvent extends EventObject {
  //public fields
  public int statusCode = 0;
  /**
   * Filled the same way as S3ConnectedEvent when a connection closes.
   */
  public String description = null;

  S3DisconnectedEvent(Object source) {
    super(source);
  }

}
