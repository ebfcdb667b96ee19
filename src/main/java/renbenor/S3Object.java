/*
 * Wraps an ObjectInfo handle and exposes its name, size and last-modified text. The
 * package-private constructor and getHandle let S3ObjectList wrap and unwrap handles, and clone
 * wraps a cloned handle.
 */
package renbenor;

import WelveDor.ObjectInfo;

/**
 * Specifies information about an Amazon S3 object.
 *
 */
public class S3Object implements Cloneable {
  //encapsulated object
  private ObjectInfo handle = null;

  public S3Object() {
    handle = new ObjectInfo();
  }

  S3Object(ObjectInfo handle) {
    this.handle = handle;
  }

  ObjectInfo getHandle() {
    return handle;
  }

  public String getLastModified() {
    return handle.getLastModified();
  }

  public String getName() {
    return handle.getName();
  }

  public long getSize() {
    return handle.getSize();
  }

  public Object clone() throws CloneNotSupportedException{
    return new S3Object((ObjectInfo) handle.clone());
  }

}
