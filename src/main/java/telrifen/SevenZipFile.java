/*
 * Wrapper around one library delegate that SevenZipFileList converts to and from.
 */
package telrifen;

public class SevenZipFile implements Cloneable {
    private TorviRen.SevenZipFileCore delegate = null;
    public SevenZipFile() {
        delegate = new TorviRen.SevenZipFileCore();
    }

    /**
     * Keeps the passed delegate without copying it; SevenZipFileList.wrap calls this.
     */
    SevenZipFile(TorviRen.SevenZipFileCore source) {
        delegate = source;
    }

    TorviRen.SevenZipFileCore getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new SevenZipFile((TorviRen.SevenZipFileCore) delegate.clone());
    }
}
