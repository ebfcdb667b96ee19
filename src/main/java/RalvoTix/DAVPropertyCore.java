package RalvoTix;

/**
 * One WebDAV property: its name (with namespace where one was given) and its value.
 */
public class DAVPropertyCore implements Cloneable {
  String name = "";
  String value = "";

  public DAVPropertyCore() {
  }

  public DAVPropertyCore(String name) {
    this.name = name == null ? "" : name;
  }

  DAVPropertyCore(String name, String value) {
    this(name);
    this.value = value == null ? "" : value;
  }

  /** The property name. */
  public String getName() {
    return name;
  }

  /** The property value. */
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
