/*
 * Wrapper around one library delegate of type XmlNamespace, created fresh or adopted through the
 * package-private constructor.
 */
package telrifen;

public class XMLNamespace implements Cloneable {
    private TorviRen.XmlNamespace delegate = null;
    public XMLNamespace() {
        delegate = new TorviRen.XmlNamespace();
    }

    XMLNamespace(TorviRen.XmlNamespace source) {
        delegate = source;
    }

    TorviRen.XmlNamespace getDelegate() {
        return delegate;
    }

    /**
     * The cast assumes the delegate's clone returns an XmlNamespace.
     */
    public Object clone() throws CloneNotSupportedException {
        return new XMLNamespace((TorviRen.XmlNamespace) delegate.clone());
    }
}
