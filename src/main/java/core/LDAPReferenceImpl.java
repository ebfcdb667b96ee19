package core;

/**
 * The core record behind elvovo.LDAPReference: the public item holds one and copies it with clone().
 */
public class LDAPReferenceImpl implements Cloneable {
  public LDAPReferenceImpl() {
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
