package elvovo;

import RalvoTix.ODataSchemaPropertyCore;

/// <summary>
/// An OData property.
/// </summary>
public class ODataSchemaProperty implements Cloneable {
  private ODataSchemaPropertyCore property = null;

  public ODataSchemaProperty() {
    property = new ODataSchemaPropertyCore();
  }

  /**
   * Keeps the given ODataSchemaPropertyCore as is, without copying, so changes made through either reference are shared.
   */
  ODataSchemaProperty(ODataSchemaPropertyCore prop) {
    property = prop;
  }

  ODataSchemaPropertyCore getDelegate() {
    return property;
  }

  /**
   * The delegate is cloned, so the copy does not share state with this object.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new ODataSchemaProperty((ODataSchemaPropertyCore) property.clone());
  }
}
