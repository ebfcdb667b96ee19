package telrifen;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class XMLAttribute implements Cloneable {
    private TorviRen.cz delegate = null;
    public XMLAttribute() {
        delegate = new TorviRen.cz();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it.
     */
    XMLAttribute(TorviRen.cz source) {
        delegate = source;
    }

    TorviRen.cz getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new XMLAttribute((TorviRen.cz) delegate.clone());
    }
}
