/*
 * Event marking the end of a transfer, holding only its direction.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsEndTransferEvent extends EventObject {

  public int direction;

  WebuploadsEndTransferEvent(Object source) {
    super(source);

    direction = 0;
  }

}
