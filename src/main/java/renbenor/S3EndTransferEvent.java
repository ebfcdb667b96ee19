/*
 * Carries the direction of a finished transfer, set by S3.fireEndTransfer.
 */
package renbenor;

import java.util.EventObject;

public class S3EndTransferEvent extends EventObject {
  //public fields
  public int direction = 0;

  S3EndTransferEvent(Object source) {
    super(source);
  }

}
