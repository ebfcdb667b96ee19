package RalvoTix;

/**
 * The core record behind elvovo.XMPPBuddy: the public item holds one and copies it with clone().
 */
public class XMPPBuddyCore implements Cloneable {
  public XMPPBuddyCore() {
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
