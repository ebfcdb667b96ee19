package RalvoTix;

/**
 * The core record behind elvovo.FileAttachment: the public item holds one and copies it with clone().
 */
public class fd implements Cloneable {
  public fd() {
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
