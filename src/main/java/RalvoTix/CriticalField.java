package RalvoTix;

/**
 * An optional field of a DER structure: the structure decides whether it is there.
 */
public class CriticalField extends ComponentBase {
  public CriticalField() {
    tag = 0x30;
  }

  public boolean isPresent() {
    return present;
  }

  public void setPresent(boolean present) {
    this.present = present;
  }

  public void setTag(int tag) {
    this.tag = tag;
  }
}
