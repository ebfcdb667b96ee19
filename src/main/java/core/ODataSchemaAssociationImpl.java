package core;

/**
 * The core record behind elvovo.ODataSchemaAssociation: the public item holds one and copies it with clone().
 */
public class ODataSchemaAssociationImpl implements Cloneable {
  public ODataSchemaAssociationImpl() {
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
