package RalvoTix;

/**
 * The core record behind elvovo.HTMLImage: the public item holds one and copies it with clone().
 */
public class HTMLImageCore implements Cloneable {
  public HTMLImageCore() {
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
