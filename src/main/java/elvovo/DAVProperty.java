package elvovo;

import RalvoTix.bY;

public class DAVProperty implements Cloneable {

  private bY property = null;

  /**
   * Public constructors create their own core object, while the package-private one wraps a given
   * one.
   */
  public DAVProperty() {
    property = new bY();
  }

  DAVProperty(bY property) {
    this.property = property;
  }

  public DAVProperty(String name) {
    property = new bY(name);
  }

  bY getProperty() {
    return property;
  }

  public String getName() {
    return property.b();
  }

  public String getValue() {
    return property.f();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new DAVProperty((bY) property.clone());
  }
}
