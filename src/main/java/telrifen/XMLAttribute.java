/*
 * Wrapper around one library delegate that XMLAttributeList converts to and from.
 */
package telrifen;

public class XMLAttribute implements Cloneable {
    private TorviRen.XMLAttributeCore delegate = null;
    public XMLAttribute() {
        delegate = new TorviRen.XMLAttributeCore();
    }

    XMLAttribute(TorviRen.XMLAttributeCore source) {
        delegate = source;
    }

    /**
     * XMLAttributeList.unwrap returns this, and its clone method then clones the result.
     */
    TorviRen.XMLAttributeCore getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new XMLAttribute((TorviRen.XMLAttributeCore) delegate.clone());
    }
}
