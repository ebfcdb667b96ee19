/*
 * Wraps a core GlacierJobImpl; clone wraps a copy of the implementation, and GlacierJobList reads
 * it through getDelegate.
 */
package renbenor;

import core.GlacierJobImpl;

/**
 *
 * The GlacierJob class
 */
public class GlacierJob implements Cloneable {
    private GlacierJobImpl delegate;

    /** Creates new GlacierJob */
    public GlacierJob() {
        this.delegate = null;
        delegate = new GlacierJobImpl();
    }

    /**
     * Shares the given implementation rather than copying it.
     */
    GlacierJob(GlacierJobImpl delegate) {
        this.delegate = delegate;
    }

    GlacierJobImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new GlacierJob((GlacierJobImpl) delegate.clone());
    }
}
