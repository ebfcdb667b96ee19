package RalvoTix;

/**
 * A field of a DER structure, read and written whole.
 */
public class SerialField extends ComponentBase {
  public SerialField() {
    tag = 0x02;
  }
}
