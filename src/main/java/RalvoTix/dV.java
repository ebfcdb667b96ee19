package RalvoTix;

/**
 * The core record behind elvovo.Connection: the public item holds one and copies it with clone().
 */
public class dV implements Cloneable {
  public dV() {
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
