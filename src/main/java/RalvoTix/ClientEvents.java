/*
 * Callback contract for client events, one method per event, each receiving its data as plain
 * values. fireRedirect takes a boolean array rather than a boolean, which lets an implementer
 * store a value that the caller can read back after the call returns.
 */
package RalvoTix;

public interface ClientEvents {
  public void fireConnected(int inStatusCode, String inDescription);
  public void fireConnectionStatus(String inConnectionEvent, int inStatusCode, String inDescription);
  public void fireDirList(String inDirListEntry, String inUriPath, String inFilename, String inExtension, String inEntryType, String inSize);
  public void fireDisconnected(int inStatusCode, String inDescription);
  public void fireEndTransfer(int inDirection);
  public void fireError(int inErrorCode, String inDescription);
  public void fireHeader(String inField, String inValue);
  public void fireRedirect(String inLocation, boolean[] inAccept);
  public void fireResourceProperties(String inField, String inValue);
  public void fireSetCookie(String inSetCookie, String inName, String inValue, String inPath, String inDomain, boolean inSecure);
  public void fireStartTransfer(int inDirection);
  public void fireStatus(String inHTTPVersion, int inStatusCode, String inDescription);
  /**
   * The stream offset is a long while the per-call count is an int, so the running offset can
   * exceed what a single call reports.
   */
  public void fireTransfer(int inDirection, long inByteStreamOffset, int inBytesTransferred, byte[] inText);
}
