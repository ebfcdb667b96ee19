/*
 * Wraps a BucketInfo handle; the package-private constructor and getHandle let S3BucketList wrap
 * and unwrap handles, and clone wraps a cloned handle.
 */
package renbenor;

import WelveDor.BucketInfo;

/**
 * Specifies information about an Amazon S3 bucket.
 *
 */
public class S3Bucket implements Cloneable {
  //encapsulated object
  private BucketInfo handle = null;

  public S3Bucket() {
    handle = new BucketInfo();
  }

  S3Bucket(BucketInfo handle) {
    this.handle = handle;
  }

  BucketInfo getHandle() {
    return handle;
  }

  public Object clone() throws CloneNotSupportedException{
    return new S3Bucket((BucketInfo) handle.clone());
  }

}
