package RalvoTix;

/**
 * The core record behind elvovo.RSSItem: the public item holds one and copies it with clone().
 */
public class RSSItemImpl implements Cloneable {
  public RSSItemImpl() {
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
