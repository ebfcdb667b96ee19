package RalvoTix;

/**
 * The HTTPS component's engine: the shared HTTP client, with its events handed on to the
 * component's EngineEventHandler.
 */
public class HttpsEngine extends HttpBase {
  private EngineEventHandler events = null;

  public HttpsEngine(Object eventObj, Object controlObj) {
    super(eventObj, controlObj);
    if (eventObj instanceof EngineEventHandler)
      events = (EngineEventHandler) eventObj;
  }

  @Override
  public void onConnected(int statusCode, String description) {
    if (events != null)
      events.fireConnected(statusCode, description);
  }

  @Override
  public void onConnectionStatus(String connectionEvent, int statusCode, String description, String source) {
    if (events != null)
      events.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  @Override
  public void onDisconnected(int statusCode, String description) {
    super.onDisconnected(statusCode, description);
    if (events != null)
      events.fireDisconnected(statusCode, description);
  }

  @Override
  public void onEndTransfer(int direction) {
    if (events != null)
      events.fireEndTransfer(direction);
  }

  @Override
  public void onError(int errorCode, String description) {
    if (events != null)
      events.fireError(errorCode, description);
  }

  @Override
  public void onHeader(String field, String value) {
    if (events != null)
      events.fireHeader(field, value);
  }

  @Override
  public void onRedirect(String location, boolean[] accept) {
    if (events != null)
      events.fireRedirect(location, accept);
  }

  @Override
  public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    if (events != null)
      events.fireSetCookie(name, value, expires, domain, path, secure);
  }

  @Override
  public void onSSLServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {
    if (events != null)
      events.fireSSLServerAuthentication(certEncoded, subject, issuer, status, accept);
  }

  @Override
  public void onSSLStatus(String message) {
    if (events != null)
      events.fireSSLStatus(message);
  }

  @Override
  public void onStartTransfer(int direction) {
    if (events != null)
      events.fireStartTransfer(direction);
  }

  @Override
  public void onStatus(String httpVersion, int statusCode, String description) {
    if (events != null)
      events.fireStatus(httpVersion, statusCode, description);
  }

  @Override
  public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    if (events != null)
      events.fireTransfer(direction, bytesTransferred, percentDone, text);
  }
}
