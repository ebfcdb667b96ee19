/*
 * A public firewall-settings wrapper holding one core object, which is built empty or passed in by
 * package code.
 */
package elvovo;

import RalvoTix.FirewallCore;

public class Firewall implements Cloneable {

  private FirewallCore firewall = null;

  public Firewall() {
    firewall = new FirewallCore();
  }

  Firewall(FirewallCore firewall) {
    this.firewall = firewall;
  }

  FirewallCore getFirewall() {
    return firewall;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Copies by wrapping the core's clone, not this wrapper's core reference.
    return new Firewall((FirewallCore) firewall.clone());
  }
}
