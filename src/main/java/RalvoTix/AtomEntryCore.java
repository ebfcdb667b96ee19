package RalvoTix;

/**
 * The core record behind elvovo.AtomEntry: the public item holds one and copies it with clone().
 */
public class AtomEntryCore implements Cloneable {
  public AtomEntryCore() {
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
