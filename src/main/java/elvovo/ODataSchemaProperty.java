package elvovo;

import RalvoTix.l;

/// <summary>
/// An OData property.
/// </summary>
public class ODataSchemaProperty implements Cloneable {
  private l property = null;

  public ODataSchemaProperty() {
    property = new l();
  }

  /**
   * Keeps the given l as is, without copying, so changes made through either reference are shared.
   */
  ODataSchemaProperty(l prop) {
    property = prop;
  }

  l getDelegate() {
    return property;
  }

  /**
   * The delegate is cloned, so the copy does not share state with this object.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new ODataSchemaProperty((l) property.clone());
  }
}
