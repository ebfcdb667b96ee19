/*
 * Wrapper around one library delegate, created fresh by default or adopted from
 * PackagePropertyList.wrap.
 */
package telrifen;

public class PackageProperty implements Cloneable {
    private TorviRen.PackagePropertyCore delegate = null;
    public PackageProperty() {
        delegate = new TorviRen.PackagePropertyCore();
    }

    PackageProperty(TorviRen.PackagePropertyCore source) {
        delegate = source;
    }

    TorviRen.PackagePropertyCore getDelegate() {
        return delegate;
    }

    /**
     * PackagePropertyList.addAll inserts the copies made here, and inserts the original item when
     * cloning fails.
     */
    public Object clone() throws CloneNotSupportedException {
        return new PackageProperty((TorviRen.PackagePropertyCore) delegate.clone());
    }
}
