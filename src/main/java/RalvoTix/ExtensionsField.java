package RalvoTix;

/**
 * The extensions of a DER structure, read and written whole; a source given supplies them.
 */
public class ExtensionsField extends ComponentBase {
  public ExtensionsField() {
    tag = 0xA3;
  }

  public ExtensionsField(DataSource source) {
    this();
    encoded = source == null ? null : source.getData();
    present = decoded = encoded != null;
  }
}
