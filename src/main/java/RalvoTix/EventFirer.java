package RalvoTix;

/**
 * The JSON engine's callbacks to its component: HTTP events and parse events.
 */
public interface EventFirer extends StatusEvents {
  public void fireCharacters(byte[] text);
  public void fireEndElement(String element);
  public void fireIgnorableWhitespace(String text);
  public void fireStartElement(String element);
}
