package elvovo;

import java.util.EventObject;

/**
 * This event is fired when an error occurs.
 */
public class HttpsErrorEvent extends EventObject {
  /**
   * Also used for listener failures; those carry code -1 and a description starting with "External
   * application error".
   */
  public int errorCode = 0;

   public String description = null;


   HttpsErrorEvent(Object source) {
      super(source);
   }
}
