package RalvoTix;

/**
 * The OAuth engine's callbacks to its component.
 */
public interface EventDispatcher {
  public void fireConnected(int statusCode, String description);
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDisconnected(int statusCode, String description);
  public void fireEndTransfer(int direction);
  public void fireError(int errorCode, String description);
  public void fireHeader(String field, String value);
  public void fireLaunchBrowser(String URL, String[] command);
  public void fireRedirect(String location, boolean[] accept);
  public void fireReturnURL(String URLPath, String queryString, String[] responseHeaders, String[] responseBody);
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
  public void fireSSLStatus(String message);
  public void fireStartTransfer(int direction);
  public void fireStatus(String HTTPVersion, int statusCode, String description);
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
