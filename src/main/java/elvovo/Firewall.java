package elvovo;

import RalvoTix.gx;

public class Firewall implements Cloneable {

  private gx firewall = null;

  public Firewall() {
    firewall = new gx();
  }

  Firewall(gx firewall) {
    this.firewall = firewall;
  }

  gx getFirewall() {
    return firewall;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Clones the core object and wraps it in a new Firewall.
    return new Firewall((gx) firewall.clone());
  }
}
