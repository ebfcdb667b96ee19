package RalvoTix;

/**
 * A field of a DER structure, read and written whole.
 */
public class VersionComponent extends ComponentBase {
  public VersionComponent() {
    tag = 0xA0;
  }
}
