package RalvoTix;

/**
 * The core record behind elvovo.FileVar: the public item holds one and copies it with clone().
 */
public class FileVarCore implements Cloneable {
  public FileVarCore() {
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
