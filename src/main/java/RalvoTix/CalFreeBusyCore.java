package RalvoTix;

/**
 * The core record behind elvovo.CalFreeBusy: the public item holds one and copies it with clone().
 */
public class CalFreeBusyCore implements Cloneable {
  public CalFreeBusyCore() {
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
