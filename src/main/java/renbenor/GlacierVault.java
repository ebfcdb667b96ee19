/*
 * Wraps a core GlacierVaultImpl; a new GlacierVault creates its own implementation, and clone
 * wraps a copy instead of sharing it.
 */
package renbenor;

import core.GlacierVaultImpl;

/**
 *
 * The GlacierVault class
 */
public class GlacierVault implements Cloneable {
    private GlacierVaultImpl delegate;

    /** Creates new GlacierVault */
    public GlacierVault() {
        this.delegate = null;
        delegate = new GlacierVaultImpl();
    }

    GlacierVault(GlacierVaultImpl delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the held object itself, which GlacierVaultList's unwrap depends on.
     */
    GlacierVaultImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new GlacierVault((GlacierVaultImpl) delegate.clone());
    }
}
