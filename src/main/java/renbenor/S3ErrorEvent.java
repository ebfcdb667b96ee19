/*
 * Error code and description delivered to the listener's error callback by S3.
 */
package renbenor;

import java.util.EventObject;

public class S3ErrorEvent extends EventObject {
  //public fields
  public int errorCode = 0;
  public String description = null;

  S3ErrorEvent(Object source) {
    super(source);
  }

}
