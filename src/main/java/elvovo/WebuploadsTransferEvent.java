/*
 * Transfer progress event with direction, byte count, percent done and the data chunk array, which
 * is shared rather than copied.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsTransferEvent extends EventObject {

  public int direction;
  public long bytesTransferred;
  public int percentDone;
  public byte[] text;

  WebuploadsTransferEvent(Object source) {
    super(source);

    direction = 0;
    bytesTransferred = 0;
    percentDone = 0;
    text = null;
  }

}
