/*
 * Wrapper around one library delegate; ContentTypeList builds these from delegates and reads them
 * back.
 */
package telrifen;

public class ContentType implements Cloneable {
    private TorviRen.ContentTypeCore delegate = null;
    public ContentType() {
        delegate = new TorviRen.ContentTypeCore();
    }

    ContentType(TorviRen.ContentTypeCore source) {
        delegate = source;
    }

    TorviRen.ContentTypeCore getDelegate() {
        return delegate;
    }

    /**
     * The new wrapper holds whatever the delegate's clone returns.
     */
    public Object clone() throws CloneNotSupportedException {
        return new ContentType((TorviRen.ContentTypeCore) delegate.clone());
    }
}
