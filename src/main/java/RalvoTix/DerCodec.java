package RalvoTix;

import java.io.ByteArrayOutputStream;

/**
 * DER (tag, length, value) writing and reading. Written content can be wrapped in a tag; read
 * data is walked element by element.
 */
public class DerCodec {
  private ByteArrayOutputStream out = new ByteArrayOutputStream();
  private byte[] data;
  private int pos;
  private int end;

  /** A writer. */
  public DerCodec() {
  }

  /** A reader over the data given. */
  public DerCodec(byte[] data) {
    this.data = data == null ? new byte[0] : data;
    this.pos = 0;
    this.end = this.data.length;
  }

  /** Appends encoded bytes. */
  public void write(byte[] bytes) {
    if (bytes != null)
      out.write(bytes, 0, bytes.length);
  }

  /** Wraps everything written so far in one element with the tag given. */
  public void writeTag(int tag) {
    byte[] content = out.toByteArray();
    out = new ByteArrayOutputStream();
    out.write(tag);
    byte[] len = encodeLength(content.length);
    out.write(len, 0, len.length);
    out.write(content, 0, content.length);
  }

  public byte[] toBytes() {
    return out.toByteArray();
  }

  static byte[] encodeLength(int length) {
    if (length < 128)
      return new byte[] { (byte) length };
    int n = 0;
    for (int l = length; l > 0; l >>= 8)
      n++;
    byte[] b = new byte[n + 1];
    b[0] = (byte) (0x80 | n);
    for (int i = n; i > 0; i--, length >>= 8)
      b[i] = (byte) length;
    return b;
  }

  /** The tag of the next element, or -1 at the end. */
  public int tag() {
    return pos < end ? data[pos] & 0xff : -1;
  }

  /** Moves into the content of the next element. */
  public void enter() {
    int[] h = header(data, pos);
    end = Math.min(end, h[0] + h[1]);
    pos = h[0];
  }

  /** Passes over the next element. */
  public void skip() {
    int[] h = header(data, pos);
    pos = h[0] + h[1];
  }

  /** The content of the next element; the reader moves past it. */
  public byte[] readBytes() {
    int[] h = header(data, pos);
    byte[] b = ByteUtil.copyRange(data, h[0], h[1]);
    pos = h[0] + h[1];
    return b;
  }

  /** Offset of the content and its length, for the element at offset. */
  static int[] header(byte[] data, int offset) {
    if (offset + 2 > data.length)
      throw new StatusException(10301, "Truncated DER data.");
    int i = offset + 1;
    int len = data[i++] & 0xff;
    if (len >= 0x80) {
      int n = len & 0x7f;
      if (n == 0 || n > 4 || i + n > data.length)
        throw new StatusException(10302, "Invalid DER length.");
      len = 0;
      for (int k = 0; k < n; k++)
        len = (len << 8) | (data[i++] & 0xff);
    }
    if (len < 0 || i + len > data.length)
      throw new StatusException(10301, "Truncated DER data.");
    return new int[] { i, len };
  }
}
