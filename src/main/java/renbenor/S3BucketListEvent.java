package renbenor;

import java.util.EventObject;

/**
 * Information about an existing Amazon S3 bucket.
 *
 */
public class S3BucketListEvent extends EventObject {
  //public fields
  public String bucketName = null;
  /**
   * All strings are passed through from the engine unchanged, and any of them may be null.
   */
  public String creationDate = null;
  public String ownerId = null;
  public String ownerName = null;
  public String otherData = null;

  S3BucketListEvent(Object source) {
    super(source);
  }

}
