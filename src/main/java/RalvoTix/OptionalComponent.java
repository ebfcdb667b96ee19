package RalvoTix;

/**
 * An optional field of a DER structure: the structure decides whether it is there. The field of
 * {@link CriticalField} with tag 0xA3 to start with.
 */
public class OptionalComponent extends CriticalField {
  public OptionalComponent() {
    tag = 0xA3;
  }
}
