package RalvoTix;

/**
 * The core record behind elvovo.XMLElement: the public item holds one and copies it with clone().
 */
public class ElementData implements Cloneable {
  public ElementData() {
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
