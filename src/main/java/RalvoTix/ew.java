package RalvoTix;

/**
 * The core record behind elvovo.XMPPBuddy: the public item holds one and copies it with clone().
 */
public class ew implements Cloneable {
  public ew() {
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
