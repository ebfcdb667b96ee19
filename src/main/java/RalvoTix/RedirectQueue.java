package RalvoTix;

/**
 * A redirect request handed from another thread to the owner thread of an OAuth operation; it
 * is done once the owner answered it (or gave up on it with reset).
 */
public class RedirectQueue {
  private String connectionId = null;
  private String requestPath = null;

  public RedirectQueue(OAuth owner, Object controlObj) {
  }

  public synchronized void submit(String connectionId, String requestPath) {
    this.connectionId = connectionId;
    this.requestPath = requestPath;
  }

  public synchronized boolean isDone() {
    return connectionId == null;
  }

  public synchronized void reset() {
    connectionId = null;
    requestPath = null;
  }
}
