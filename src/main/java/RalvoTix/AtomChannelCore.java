package RalvoTix;

/**
 * The core record behind elvovo.AtomChannel: the public item holds one and copies it with clone().
 */
public class AtomChannelCore implements Cloneable {
  public AtomChannelCore() {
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
