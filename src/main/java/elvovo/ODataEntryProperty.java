/*
 * Wraps one ODataEntryPropertyImpl as a public property object; the list class wraps stored items
 * in it and unwraps them again for storage.
 */
package elvovo;

import core.ODataEntryPropertyImpl;

/** A property of an OData entry. */

public class ODataEntryProperty implements Cloneable {
  private ODataEntryPropertyImpl property = null;

  public ODataEntryProperty() {
    property = new ODataEntryPropertyImpl();
  }

  /**
   * Uses the given implementation directly, so the wrapper and its creator share one object.
   */
  ODataEntryProperty(ODataEntryPropertyImpl property) {
    this.property = property;
  }

  ODataEntryPropertyImpl getProperty() {
    return this.property;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new ODataEntryProperty((ODataEntryPropertyImpl) this.property.clone());
  }

}
