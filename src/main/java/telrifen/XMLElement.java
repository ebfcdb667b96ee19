package telrifen;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class XMLElement implements Cloneable {
    private TorviRen.m delegate = null;
    public XMLElement() {
        delegate = new TorviRen.m();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it.
     */
    XMLElement(TorviRen.m source) {
        delegate = source;
    }

    TorviRen.m getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new XMLElement((TorviRen.m) delegate.clone());
    }
}
