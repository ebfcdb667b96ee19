/*
 * A public property wrapper around one core object, with each constructor either building or
 * adopting that core.
 */
package elvovo;

import RalvoTix.DAVPropertyCore;

public class DAVProperty implements Cloneable {

  private DAVPropertyCore property = null;

  public DAVProperty() {
    property = new DAVPropertyCore();
  }

  DAVProperty(DAVPropertyCore property) {
    this.property = property;
  }

  public DAVProperty(String name) {
    property = new DAVPropertyCore(name);
  }

  DAVPropertyCore getProperty() {
    return property;
  }

  /**
   * The name and value reads pass straight through to the core, so they show its current state.
   */
  public String getName() {
    return property.getName();
  }

  public String getValue() {
    return property.getValue();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Copies by wrapping the core's clone, so the copy does not hold this wrapper's core
    // reference.
    return new DAVProperty((DAVPropertyCore) property.clone());
  }
}
