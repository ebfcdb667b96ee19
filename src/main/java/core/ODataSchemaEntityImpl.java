package core;

/**
 * The core record behind elvovo.ODataSchemaEntity: the public item holds one and copies it with clone().
 */
public class ODataSchemaEntityImpl implements Cloneable {
  public ODataSchemaEntityImpl() {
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
