package elvovo;

import java.util.EventObject;

/**
 * This event is fired upon completion of a data transfer.
 */
public class HttpsEndTransferEvent extends EventObject {
  /**
   * Https sets direction as the engine reports it before calling endTransfer.
   */
  public int direction = 0;

   HttpsEndTransferEvent(Object source) {
      super(source);
   }
}
