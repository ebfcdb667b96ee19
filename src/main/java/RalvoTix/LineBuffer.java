package RalvoTix;

import java.util.Arrays;

/**
 * Received bytes waiting to be cut into lines.
 */
class LineBuffer {
  private byte[] data = new byte[256];
  private int size = 0;

  int size() {
    return size;
  }

  /** The buffered bytes; valid up to size(). */
  byte[] bytes() {
    return data;
  }

  void append(byte[] bytes) {
    if (size + bytes.length > data.length)
      data = Arrays.copyOf(data, Math.max(data.length * 2, size + bytes.length));
    System.arraycopy(bytes, 0, data, size, bytes.length);
    size += bytes.length;
  }

  /** Appends bytes the caller has copied (the buffer keeps the array's content). */
  void appendCopy(byte[] bytes) {
    append(bytes);
  }

  void clear() {
    size = 0;
  }

  /** Removes length bytes from offset. */
  void discard(int offset, int length) {
    System.arraycopy(data, offset + length, data, offset, size - offset - length);
    size -= length;
  }

  /** The offset of the first terminator, or -1. */
  int indexOfLineEnd(byte[] terminator) {
    return indexOf(data, size, terminator);
  }

  static int indexOf(byte[] data, int size, byte[] pattern) {
    if (pattern.length == 0)
      return -1;
    outer:
    for (int i = 0; i + pattern.length <= size; i++) {
      for (int j = 0; j < pattern.length; j++)
        if (data[i + j] != pattern[j])
          continue outer;
      return i;
    }
    return -1;
  }
}
