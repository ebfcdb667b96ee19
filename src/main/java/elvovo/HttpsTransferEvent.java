/*
 * Carries transfer progress: direction, bytes transferred, percent done and received text.
 */
package elvovo;

public class HttpsTransferEvent extends java.util.EventObject {
  public int direction = 0;
  public long bytesTransferred = 0;
  public int percentDone = 0;
  /**
   * Stays null until the firing code sets it.
   */
  public byte[] text = null;



  HttpsTransferEvent(Object source) {
    super(source);
  }


}
