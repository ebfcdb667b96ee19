package telrifen;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class ContentType implements Cloneable {
    private TorviRen.dr delegate = null;
    public ContentType() {
        delegate = new TorviRen.dr();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it.
     */
    ContentType(TorviRen.dr source) {
        delegate = source;
    }

    TorviRen.dr getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new ContentType((TorviRen.dr) delegate.clone());
    }
}
