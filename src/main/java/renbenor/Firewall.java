/*
 * Wraps a core FirewallImpl; the public constructor creates a new one, the package constructor
 * adopts a given one, and clone wraps a copy.
 */
package renbenor;

import core.FirewallImpl;

/**
 *
 * The Firewall class
 */
public class Firewall implements Cloneable {
    private FirewallImpl delegate;

    /** Creates new Firewall */
    public Firewall() {
        this.delegate = null;
        delegate = new FirewallImpl();
    }

    Firewall(FirewallImpl delegate) {
        this.delegate = delegate;
    }

    FirewallImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new Firewall((FirewallImpl) delegate.clone());
    }
}
