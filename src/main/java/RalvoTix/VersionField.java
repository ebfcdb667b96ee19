package RalvoTix;

/**
 * A field of a DER structure, read and written whole.
 */
public class VersionField extends ComponentBase {
  public VersionField() {
    tag = 0xA0;
  }
}
