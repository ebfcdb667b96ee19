/*
 * Event reporting upload progress as a single percent-done value.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsUploadProgressEvent extends EventObject {

  public int percentDone;

  WebuploadsUploadProgressEvent(Object source) {
    super(source);

    percentDone = 0;
  }

}
