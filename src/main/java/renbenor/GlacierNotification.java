/*
 * Wraps a core GlacierNotificationImpl behind the public GlacierNotification type; clone creates a
 * new wrapper around a copy of the implementation.
 */
package renbenor;

import core.GlacierNotificationImpl;

/**
 *
 * The GlacierNotification class
 */
public class GlacierNotification implements Cloneable {
    private GlacierNotificationImpl delegate;

    /** Creates new GlacierNotification */
    public GlacierNotification() {
        this.delegate = null;
        delegate = new GlacierNotificationImpl();
    }

    /**
     * Adopts the given implementation as is; the wrapper and the caller then share one object.
     */
    GlacierNotification(GlacierNotificationImpl delegate) {
        this.delegate = delegate;
    }

    GlacierNotificationImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new GlacierNotification((GlacierNotificationImpl) delegate.clone());
    }
}
