package RalvoTix;

/**
 * A field of a DER structure, read and written whole.
 */
public class PublicKeyField extends ComponentBase {
  public PublicKeyField() {
    tag = 0x03;
  }
}
