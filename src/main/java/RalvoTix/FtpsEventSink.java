/*
 * Declares void callbacks for connection status, directory entries, transfer start, progress and
 * end by direction, errors, protocol trail lines and TLS status; the server-authentication
 * callback returns its decision through its accept array.
 */
package RalvoTix;

/**
 * The FTPS engine's callbacks to its component.
 */
public interface FtpsEventSink {
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDirList(String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime);
  public void fireEndTransfer(int direction);
  public void fireError(int errorCode, String description);
  public void firePITrail(int direction, String message);
  /**
   * accept is an array, so the receiver can write a decision back to the caller.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
  public void fireSSLStatus(String message);
  public void fireStartTransfer(int direction);
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
