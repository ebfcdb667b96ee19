package RalvoTix;

/**
 * The core record behind elvovo.ODataSchemaProperty: the public item holds one and copies it with clone().
 */
public class ODataSchemaPropertyCore implements Cloneable {
  public ODataSchemaPropertyCore() {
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
