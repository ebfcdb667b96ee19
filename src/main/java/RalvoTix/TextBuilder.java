/*
 * Collects text in one StringBuilder that callers append to, replace or cut, then read with
 * asString; appendEncoded runs the value through Codec's URL encoding first.
 */
package RalvoTix;

/**
 * A growing piece of text; appendEncoded adds a URL-encoded value.
 */
public class TextBuilder {
  private final StringBuilder sb = new StringBuilder();

  public void append(String s) {
    sb.append(s);
  }

  public void appendEncoded(String s) {
    sb.append(Codec.encode(Codec.URL, s));
  }

  public void appendChar(char c) {
    sb.append(c);
  }

  public void setText(String s) {
    sb.setLength(0);
    sb.append(s);
  }

  public int length() {
    return sb.length();
  }

  public void setLength(int length) {
    sb.setLength(Math.max(0, length));
  }

  public String asString() {
    return sb.toString();
  }
}
