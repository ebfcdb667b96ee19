package RalvoTix;

/**
 * The HTTPS engine's callbacks to its component.
 */
public interface EngineEventHandler {
  public void fireConnected(int statusCode, String description);
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDisconnected(int statusCode, String description);
  public void fireEndTransfer(int direction);
  public void fireError(int errorCode, String description);
  public void fireHeader(String field, String value);
  public void fireRedirect(String location, boolean[] accept);
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
  public void fireSSLStatus(String message);
  public void fireStartTransfer(int direction);
  public void fireStatus(String httpVersion, int statusCode, String description);
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
