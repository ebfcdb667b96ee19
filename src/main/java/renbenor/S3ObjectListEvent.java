/*
 * Carries one listed object's name, modified date, size, ETag, owner, upload id and extra data;
 * S3.fireObjectList fills every field before passing it on.
 */
package renbenor;

import java.util.EventObject;

/**
 * Information about an existing Amazon S3 object.
 *
 */
public class S3ObjectListEvent extends EventObject {
  //public fields
  public String objectName = null;
  public String objectModifiedDate = null;
  public long objectSize = 0;
  public String ETag = null;
  public String ownerId = null;
  public String ownerName = null;
  public String uploadId = null;
  public String otherData = null;

  S3ObjectListEvent(Object source) {
    super(source);
  }

}
