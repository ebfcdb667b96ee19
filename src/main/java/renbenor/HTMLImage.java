/*
 * Wraps one core HTMLImageImpl; clone copies that implementation, and HTMLImageList reaches it
 * through getDelegate.
 */
package renbenor;

import core.HTMLImageImpl;

/**
 *
 * The HTMLImage class
 */
public class HTMLImage implements Cloneable {
    private HTMLImageImpl delegate;

    /** Creates new HTMLImage */
    public HTMLImage() {
        this.delegate = null;
        delegate = new HTMLImageImpl();
    }

    /**
     * Adopts the given implementation as is, without copying it.
     */
    HTMLImage(HTMLImageImpl delegate) {
        this.delegate = delegate;
    }

    HTMLImageImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new HTMLImage((HTMLImageImpl) delegate.clone());
    }
}
