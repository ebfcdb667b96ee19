package RalvoTix;

/**
 * A field of a DER structure, read and written whole.
 */
public class RawComponent extends ComponentBase {
  public RawComponent() {
    tag = -1;
  }
}
