package RalvoTix;

import java.nio.charset.StandardCharsets;

/**
 * One DER element of a structure: its tag, whether it was found, and its encoding. Structures
 * decode their fields in order from the element's content and skip what they do not know.
 */
public class ComponentBase {
  /** The element's tag; -1 takes whatever element comes next. */
  protected int tag = -1;
  /** Set when decode found the element. */
  public boolean present = false;
  public boolean decoded = false;
  /** The whole element as read (tag, length and content). */
  protected byte[] encoded = null;
  private int end = -1;

  public ComponentBase() {
  }

  /** Writes the element as read (nothing when it was never read). */
  public void encode(DerCodec out) throws StatusException {
    if (encoded != null)
      out.write(encoded);
  }

  public void encode(DerBuffer out) throws StatusException {
    encode((DerCodec) out);
  }

  /**
   * Reads the element at offset when its tag fits and returns the offset after it (the offset
   * unchanged when absent). Structures read their content in decodeContent.
   */
  protected int decode(byte[] data, int offset) {
    present = decoded = false;
    if (offset >= data.length || (tag >= 0 && tagAt(data, offset) != tag))
      return offset;
    int[] h = DerCodec.header(data, offset);
    end = h[0] + h[1];
    encoded = ByteUtil.copyRange(data, offset, end - offset);
    int p = decodeContent(data, h[0]);
    return Math.max(p, end);
  }

  /** Reads the content; the base keeps it whole. */
  protected int decodeContent(byte[] data, int offset) {
    return endDecode(data, offset);
  }

  /** Marks the element found and returns the offset after it. */
  protected int endDecode(byte[] data, int offset) {
    present = decoded = true;
    return end >= 0 ? end : offset;
  }

  /** For a structure whose fields were read from offset: passes over the rest of its content. */
  protected int decodeRest(byte[] data, int offset) {
    return endDecode(data, offset);
  }

  protected int peekTag(byte[] data, int offset) {
    return tagAt(data, offset);
  }

  protected int tagAt(byte[] data, int offset) {
    return offset < data.length ? data[offset] & 0xff : -1;
  }

  public static String toText(byte[] data) {
    return data == null ? "" : new String(data, StandardCharsets.UTF_8);
  }

  public static byte[] encodeString(String s) {
    return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
  }
}
