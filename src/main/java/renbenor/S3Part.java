/*
 * Wraps a PartInfo handle; the no-argument constructor creates its own handle, and clone returns a
 * new S3Part around a cloned handle.
 */
package renbenor;

import WelveDor.PartInfo;

public class S3Part implements Cloneable {
  //encapsulated object
  private PartInfo handle = null;

  public S3Part() {
    handle = new PartInfo();
  }

  S3Part(PartInfo handle) {
    this.handle = handle;
  }

  PartInfo getHandle() {
    return handle;
  }

  public Object clone() throws CloneNotSupportedException{
    return new S3Part((PartInfo) handle.clone());
  }

}
