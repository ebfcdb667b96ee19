package RalvoTix;

/**
 * The core record behind elvovo.DAVResource: the public item holds one and copies it with clone().
 */
public class bq implements Cloneable {
  public bq() {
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
