package renbenor;

import java.util.EventObject;

/**
 * Fires the other headers returned by the server.
 *
 */
public class S3HeaderEvent extends EventObject {
  //public fields
  public String field = null;
  /**
   * One event per header, with field and value unparsed.
   */
  public String value = null;

  S3HeaderEvent(Object source) {
    super(source);
  }

}
