package RalvoTix;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The JSON component's engine: the shared HTTP client for the requests, and a JsonParser for the
 * responses (or for text given to input). With BuildDOM set the parse builds a tree that XPath
 * walks; the parse events go to the component as element and character events.
 */
public class ComponentCore extends HttpBase implements JsonListener {
  private EventFirer events = null;
  private final JsonParser parser;
  private boolean buildDom = true;
  private String xElementName = "";

  public ComponentCore(Object eventObj, Object controlObj) {
    super(eventObj, controlObj);
    if (eventObj instanceof EventFirer)
      events = (EventFirer) eventObj;
    sink = events;
    parser = new JsonParser(this, controlObj);
    parser.setBuildTree(true);
  }

  public boolean requiresLooper() {
    return isLooperAware();
  }

  public void setUseLooper(boolean useLooper) {
    setHasLooper(useLooper);
  }

  /** Accept. */
  public void setAcceptHeader(String accept) {
    setAccept(accept);
  }

  public void setBuildDOM(boolean buildDom) {
    this.buildDom = buildDom;
    parser.setBuildTree(buildDom);
  }

  /** Renames the element XPath points at. */
  public void setXElementName(String name) {
    xElementName = nullToEmpty(name);
    if (parser.current != null && xElementName.length() > 0)
      parser.current.setName(xElementName);
  }

  /** Points at the element the path names (in the tree of the last parse). */
  public void setXPath(String xpath) {
    xpath = nullToEmpty(xpath);
    if (xpath.length() == 0)
      return;
    if (!parser.select(xpath))
      throw new StatusException(10233, "XPath does not exist: " + xpath);
  }

  public String getXText() {
    return parser.currentText();
  }

  public List getXChildrenList() {
    return parser.getChildren();
  }

  /** Parses the JSON text given, as a response body would be. */
  public void input(String json) {
    parser.restart();
    parser.feed(nullToEmpty(json));
    parser.finish(null);
  }

  /** Clears the request settings, the results and the parse. */
  public void reset() {
    resetRequest();
    parser.restart();
  }

  @Override
  void execute(int method) throws StatusException {
    StatusException failure = null;
    try {
      super.execute(method);
    } catch (StatusException e) {
      failure = e;
    }
    byte[] body = getTransferredData();
    parser.restart();
    if (body != null && body.length > 0 && localFile.length() == 0) {
      try {
        parser.feed(new String(body, StandardCharsets.UTF_8));
        parser.finish(null);
      } catch (StatusException e) {
        if (failure == null)
          failure = e;
      }
    }
    if (failure != null)
      throw failure;
  }

  // ----- parse events (a parse error goes to onError, which HttpBase hands on as it does HTTP errors) -----

  public void onStart(String name) {
    if (events != null)
      events.fireStartElement(name);
  }

  public void onEnd(String name) {
    if (events != null)
      events.fireEndElement(name);
  }

  public void onText(String text) {
    if (events != null)
      events.fireIgnorableWhitespace(text);
  }

  public void onValue(byte[] value) {
    if (events != null)
      events.fireCharacters(value);
  }
}
