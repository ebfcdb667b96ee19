/*
 * Wraps one core GlacierMultipartUploadImpl; the public constructor creates a fresh
 * implementation, and clone wraps a copy of it.
 */
package renbenor;

import core.GlacierMultipartUploadImpl;

/**
 *
 * The GlacierMultipartUpload class
 */
public class GlacierMultipartUpload implements Cloneable {
    private GlacierMultipartUploadImpl delegate;

    /** Creates new GlacierMultipartUpload */
    public GlacierMultipartUpload() {
        this.delegate = null;
        delegate = new GlacierMultipartUploadImpl();
    }

    GlacierMultipartUpload(GlacierMultipartUploadImpl delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the held implementation itself, which GlacierMultipartUploadList's unwrap uses to
     * reach the stored object.
     */
    GlacierMultipartUploadImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new GlacierMultipartUpload((GlacierMultipartUploadImpl) delegate.clone());
    }
}
