package RalvoTix;

/**
 * The HTTP client's transfer callbacks, for the components that take them.
 */
public interface TransferEvents extends HttpEvents {
  public void fireEndTransfer(int direction);
  public void fireStartTransfer(int direction);
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
