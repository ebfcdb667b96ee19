package RalvoTix;

/**
 * The HTTP client's callbacks that every HTTP component takes; HttpBase hands its on* hooks on
 * to them. TransferEvents and StatusEvents add those that only some components take.
 */
public interface HttpEvents {
  public void fireConnected(int statusCode, String description);
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDisconnected(int statusCode, String description);
  public void fireError(int errorCode, String description);
  public void fireHeader(String field, String value);
  public void fireRedirect(String location, boolean[] accept);
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
  public void fireSSLStatus(String message);
}
