package core;

/**
 * The core record behind elvovo.LDAPAttribute: the public item holds one and copies it with clone().
 */
public class LDAPAttributeImpl implements Cloneable {
  public LDAPAttributeImpl() {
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
