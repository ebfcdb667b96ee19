package RalvoTix;

import java.nio.charset.StandardCharsets;

/**
 * Turns parsed text into the bytes the character events carry.
 */
public class Encoder {
  /** The UTF-8 bytes of the text found at the given position of the input. */
  public static byte[] encode(String text, int position) {
    return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
  }
}
