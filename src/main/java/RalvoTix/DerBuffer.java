package RalvoTix;

/**
 * A DER writer (the same as DerCodec) under the names the certificate body uses.
 */
public class DerBuffer extends DerCodec {
  public void wrap(int tag) {
    writeTag(tag);
  }

  public byte[] toByteArray() {
    return toBytes();
  }
}
