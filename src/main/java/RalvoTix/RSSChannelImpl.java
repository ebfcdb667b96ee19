package RalvoTix;

/**
 * The core record behind elvovo.RSSChannel: the public item holds one and copies it with clone().
 */
public class RSSChannelImpl implements Cloneable {
  public RSSChannelImpl() {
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
