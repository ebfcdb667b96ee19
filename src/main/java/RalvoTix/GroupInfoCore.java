package RalvoTix;

/**
 * The core record behind elvovo.GroupInfo: the public item holds one and copies it with clone().
 */
public class GroupInfoCore implements Cloneable {
  public GroupInfoCore() {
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
