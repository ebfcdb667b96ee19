package RalvoTix;

/**
 * The core record behind elvovo.XMPPUserInfo: the public item holds one and copies it with clone().
 */
public class XMPPUserInfoCore implements Cloneable {
  public XMPPUserInfoCore() {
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
