/*
 * Wraps StringTokenizer so callers loop with hasMore and next over pieces of text.
 */
package RalvoTix;

import java.util.StringTokenizer;

/**
 * Splits text at any of the delimiter characters.
 */
public class Tokenizer {
  private final StringTokenizer tokens;

  public Tokenizer(String text, String delimiters, boolean returnDelimiters) {
    // A null text becomes empty, so hasMore is false at once.
    tokens = new StringTokenizer(text == null ? "" : text, delimiters, returnDelimiters);
  }

  public boolean hasMore() {
    return tokens.hasMoreTokens();
  }

  public String next() {
    return tokens.nextToken();
  }
}
