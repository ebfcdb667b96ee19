package RalvoTix;

/**
 * The JSON reader OAuth decodes token responses with: a JsonParser that builds the tree.
 */
public class JsonReader extends JsonParser {
  public JsonReader(Object owner, Object controlObj) {
    super(owner, controlObj);
  }

  public void reset() {
    restart();
  }

  /** Tolerates text after the end of the document. */
  public void setRelaxed(boolean relaxed) {
    setAllowTrailing(relaxed);
  }

  public void setInput(String text) {
    feed(text == null ? "" : text);
    finish(null);
  }

  public void setXPath(String xpath) {
    if (!select(xpath) && !(xpath.equals("/") && root != null))
      throw new StatusException(10233, "XPath does not exist: " + xpath);
    if (xpath.equals("/"))
      current = root;
  }
}
