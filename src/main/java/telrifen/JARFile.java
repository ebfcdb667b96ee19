/*
 * Wrapper around a single library delegate, which JARFileList converts to and from.
 */
package telrifen;

public class JARFile implements Cloneable {
    private TorviRen.JARFileCore delegate = null;
    public JARFile() {
        delegate = new TorviRen.JARFileCore();
    }

    JARFile(TorviRen.JARFileCore source) {
        delegate = source;
    }

    /**
     * JARFileList.unwrap reads the delegate through this accessor.
     */
    TorviRen.JARFileCore getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new JARFile((TorviRen.JARFileCore) delegate.clone());
    }
}
