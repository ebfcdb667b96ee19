package telrifen;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class JARFile implements Cloneable {
    private TorviRen.cB delegate = null;
    public JARFile() {
        delegate = new TorviRen.cB();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it.
     */
    JARFile(TorviRen.cB source) {
        delegate = source;
    }

    TorviRen.cB getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new JARFile((TorviRen.cB) delegate.clone());
    }
}
