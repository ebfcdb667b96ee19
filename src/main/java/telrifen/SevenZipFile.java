package telrifen;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class SevenZipFile implements Cloneable {
    private TorviRen.dy delegate = null;
    public SevenZipFile() {
        delegate = new TorviRen.dy();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it.
     */
    SevenZipFile(TorviRen.dy source) {
        delegate = source;
    }

    TorviRen.dy getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new SevenZipFile((TorviRen.dy) delegate.clone());
    }
}
