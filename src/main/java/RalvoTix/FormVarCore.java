package RalvoTix;

/**
 * The core record behind elvovo.FormVar: the public item holds one and copies it with clone().
 */
public class FormVarCore implements Cloneable {
  public FormVarCore() {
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
