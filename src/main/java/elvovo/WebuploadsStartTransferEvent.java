/*
 * Event marking the start of a transfer, holding only its direction.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsStartTransferEvent extends EventObject {

  public int direction;

  WebuploadsStartTransferEvent(Object source) {
    super(source);

    direction = 0;
  }

}
