/*
 * Stores one header's field name and value, empty by default and filled by the package-private
 * constructor; the getters read them and clone() returns a field-by-field copy.
 */
package RalvoTix;

/**
 * One HTTP header: field name and value.
 */
public class HeaderCore implements Cloneable {
  String field = "";
  String value = "";

  public HeaderCore() {
  }

  HeaderCore(String field, String value) {
    this.field = field;
    this.value = value;
  }

  public String getField() {
    return field;
  }

  public String getValue() {
    return value;
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
