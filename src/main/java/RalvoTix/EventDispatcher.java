package RalvoTix;

/**
 * The OAuth engine's callbacks to its component.
 */
public interface EventDispatcher extends TransferEvents, StatusEvents {
  public void fireLaunchBrowser(String URL, String[] command);
  public void fireReturnURL(String URLPath, String queryString, String[] responseHeaders, String[] responseBody);
}
