package RalvoTix;

/**
 * The JSON engine's callbacks to its component: HTTP events and parse events.
 */
public interface EventFirer {
  public void fireCharacters(byte[] text);
  public void fireConnected(int statusCode, String description);
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDisconnected(int statusCode, String description);
  public void fireEndElement(String element);
  public void fireError(int errorCode, String description);
  public void fireHeader(String field, String value);
  public void fireIgnorableWhitespace(String text);
  public void fireRedirect(String location, boolean[] accept);
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
  public void fireSSLStatus(String message);
  public void fireStartElement(String element);
  public void fireStatus(String HTTPVersion, int statusCode, String description);
}
