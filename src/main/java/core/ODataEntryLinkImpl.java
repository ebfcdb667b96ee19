package core;

/**
 * The core record behind elvovo.ODataEntryLink: the public item holds one and copies it with clone().
 */
public class ODataEntryLinkImpl implements Cloneable {
  public ODataEntryLinkImpl() {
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
