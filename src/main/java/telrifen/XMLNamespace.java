package telrifen;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class XMLNamespace implements Cloneable {
    private TorviRen.bE delegate = null;
    public XMLNamespace() {
        delegate = new TorviRen.bE();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it.
     */
    XMLNamespace(TorviRen.bE source) {
        delegate = source;
    }

    TorviRen.bE getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new XMLNamespace((TorviRen.bE) delegate.clone());
    }
}
