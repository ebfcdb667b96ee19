package RalvoTix;

/**
 * One WebDAV property: its name (with namespace where one was given) and its value.
 */
public class bY implements Cloneable {
  String name = "";
  String value = "";

  public bY() {
  }

  public bY(String name) {
    this.name = name == null ? "" : name;
  }

  bY(String name, String value) {
    this(name);
    this.value = value == null ? "" : value;
  }

  /** The property name. */
  public String b() {
    return name;
  }

  /** The property value. */
  public String f() {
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
