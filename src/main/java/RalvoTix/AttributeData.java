package RalvoTix;

/**
 * The core record behind elvovo.XMLAttribute: the public item holds one and copies it with clone().
 */
public class AttributeData implements Cloneable {
  public AttributeData() {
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
