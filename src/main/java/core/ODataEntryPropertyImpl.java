package core;

/**
 * The core record behind elvovo.ODataEntryProperty: the public item holds one and copies it with clone().
 */
public class ODataEntryPropertyImpl implements Cloneable {
  public ODataEntryPropertyImpl() {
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
