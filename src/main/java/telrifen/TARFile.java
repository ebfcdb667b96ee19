package telrifen;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class TARFile implements Cloneable {
    private TorviRen.aI delegate = null;
    public TARFile() {
        delegate = new TorviRen.aI();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it.
     */
    TARFile(TorviRen.aI source) {
        delegate = source;
    }

    TorviRen.aI getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new TARFile((TorviRen.aI) delegate.clone());
    }
}
