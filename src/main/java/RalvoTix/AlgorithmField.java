package RalvoTix;

/**
 * A field of a DER structure, read and written whole.
 */
public class AlgorithmField extends ComponentBase {
  public AlgorithmField() {
    tag = 0x30;
  }
}
