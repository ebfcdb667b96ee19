package RalvoTix;

/**
 * Base of the text parsers: the input charset, the parser settings, the position reached and
 * the end of a parse.
 */
public abstract class TextParser {
  protected Object callback;
  private String charset = "utf-8";
  private int position = 0;

  public TextParser(Object callback) {
    this.callback = callback;
  }

  public void setCharset(String charset) {
    this.charset = charset == null ? "utf-8" : charset;
  }

  public String getCharset() {
    return charset;
  }

  /** Reads or applies a setting; the base knows only Charset. */
  protected String getSetting(Setting setting) throws StatusException {
    if (setting.has("Charset")) {
      if (setting.enabled())
        return charset;
      setCharset(setting.getString());
      return "";
    }
    throw new StatusException(800, "Unknown configuration setting: " + setting.getName());
  }

  /** The number of characters taken so far in this parse. */
  public int currentPosition() {
    return position;
  }

  protected void advance(int count) {
    position += count;
  }

  /** Ends the current parse; an exception given is reported and thrown. */
  public void finish(Exception error) throws StatusException {
    position = 0;
    if (error != null) {
      reportError(-1, error.getMessage());
      throw error instanceof StatusException ? (StatusException) error : new StatusException(error, -1, error.getMessage());
    }
  }

  public abstract void reportError(int code, String description);
}
