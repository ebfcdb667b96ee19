/*
 * Gives the UTF-8 bytes of a string and applies or reverses URL percent encoding; only format 3
 * (URL) is accepted, and any other format raises status 242.
 */
package RalvoTix;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Text encodings: the UTF-8 bytes of a string, and URL (percent) encoding, format 3.
 */
public class Codec {
  public static final int URL = 3;

  public static byte[] getBytes(String s) {
    // A null string gives an empty array rather than failing.
    return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
  }

  public static String encode(int format, String s) {
    if (format != URL)
      throw new StatusException(242, "Unsupported encoding format: " + format);
    try {
      // URLEncoder writes a space as '+', which is rewritten here, so "a b" becomes "a%20b"; a
      // literal plus was already written as %2B and is untouched.
      return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      throw new StatusException(e, -1, e.getMessage());
    }
  }

  public static String decode(int format, String s) {
    if (format != URL)
      throw new StatusException(242, "Unsupported encoding format: " + format);
    try {
      // A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException, rethrown
      // below as status -1.
      return URLDecoder.decode(s == null ? "" : s, "UTF-8");
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      throw new StatusException(e, -1, e.getMessage());
    }
  }
}
