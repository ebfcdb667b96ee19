/*
 * Transfer-start event whose direction field is filled in by the firing code.
 */
package elvovo;

/**
 * The constructor is package-private, so only code in this package creates these events.
 */
public class HttpsStartTransferEvent extends java.util.EventObject {
  public int direction = 0;



  HttpsStartTransferEvent(Object source) {
    super(source);
  }


}
