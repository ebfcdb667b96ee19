package RalvoTix;

/**
 * The HTTP client's status line callback, for the components that take it.
 */
public interface StatusEvents extends HttpEvents {
  public void fireStatus(String httpVersion, int statusCode, String description);
}
