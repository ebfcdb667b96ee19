/*
 * UTF-8 text conversion and byte-array copying helpers; null inputs to toBytes and copy give empty
 * arrays instead of failing.
 */
package RalvoTix;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte and text helpers.
 */
public class ByteUtil {
  public static byte[] toBytes(String s) {
    return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
  }

  public static String decodeString(byte[] data, int offset, int length) {
    return new String(data, offset, length, StandardCharsets.UTF_8);
  }

  /** A path with its separators made forward slashes (null becomes empty). */
  public static String normalize(String path) {
    return path == null ? "" : path.replace('\\', '/');
  }

  public static byte[] copy(byte[] data) {
    return data == null ? new byte[0] : data.clone();
  }

  public static byte[] copyRange(byte[] data, int offset, int length) {
    // Throws if offset is negative or past data's length; a range running past the end is
    // zero-padded by copyOfRange.
    return Arrays.copyOfRange(data, offset, offset + length);
  }
}
