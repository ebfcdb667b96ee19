package telrifen;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class PackageProperty implements Cloneable {
    private TorviRen.ea delegate = null;
    public PackageProperty() {
        delegate = new TorviRen.ea();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it or
     * checking it.
     */
    PackageProperty(TorviRen.ea source) {
        delegate = source;
    }

    TorviRen.ea getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new PackageProperty((TorviRen.ea) delegate.clone());
    }
}
