package RalvoTix;

/**
 * The core record behind elvovo.AtomChannel: the public item holds one and copies it with clone().
 */
public class fz implements Cloneable {
  public fz() {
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
