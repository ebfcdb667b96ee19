package RalvoTix;

/**
 * The core record behind elvovo.DAVResource: the public item holds one and copies it with clone().
 */
public class DAVResourceCore implements Cloneable {
  public DAVResourceCore() {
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
