package telrifen;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class Relationship implements Cloneable {
    private TorviRen.ds delegate = null;
    public Relationship() {
        delegate = new TorviRen.ds();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it.
     */
    Relationship(TorviRen.ds source) {
        delegate = source;
    }

    TorviRen.ds getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new Relationship((TorviRen.ds) delegate.clone());
    }
}
