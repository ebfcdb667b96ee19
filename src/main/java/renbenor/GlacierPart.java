/*
 * Wraps a core GlacierPartImpl; clone wraps a copy of the implementation, and GlacierPartList
 * reads it through getDelegate.
 */
package renbenor;

import core.GlacierPartImpl;

/**
 *
 * The GlacierPart class
 */
public class GlacierPart implements Cloneable {
    private GlacierPartImpl delegate;

    /** Creates new GlacierPart */
    public GlacierPart() {
        this.delegate = null;
        delegate = new GlacierPartImpl();
    }

    /**
     * Shares the given implementation rather than copying it.
     */
    GlacierPart(GlacierPartImpl delegate) {
        this.delegate = delegate;
    }

    GlacierPartImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new GlacierPart((GlacierPartImpl) delegate.clone());
    }
}
