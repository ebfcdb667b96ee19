/*
 * Wraps a core CertificateImpl; a new Certificate gets its own implementation, and clone wraps a
 * copy of it instead of sharing it.
 */
package renbenor;

import core.CertificateImpl;

/**
 *
 * The Certificate class
 */
public class Certificate implements Cloneable {
    private CertificateImpl delegate;

    /** Creates new Certificate */
    public Certificate() {
        this.delegate = null;
        delegate = new CertificateImpl();
    }

    Certificate(CertificateImpl delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the held object itself, which CertificateList's unwrap relies on.
     */
    CertificateImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new Certificate((CertificateImpl) delegate.clone());
    }
}
