package RalvoTix;

/**
 * The core record behind elvovo.Firewall: the public item holds one and copies it with clone().
 */
public class FirewallCore implements Cloneable {
  public FirewallCore() {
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
