/*
 * Wrapper around one library delegate that TARFileList converts to and from.
 */
package telrifen;

public class TARFile implements Cloneable {
    private TorviRen.TARFileCore delegate = null;
    public TARFile() {
        delegate = new TorviRen.TARFileCore();
    }

    TARFile(TorviRen.TARFileCore source) {
        delegate = source;
    }

    TorviRen.TARFileCore getDelegate() {
        return delegate;
    }

    /**
     * TARFileList.addAll stores the result of this in place of the given item.
     */
    public Object clone() throws CloneNotSupportedException {
        return new TARFile((TorviRen.TARFileCore) delegate.clone());
    }
}
