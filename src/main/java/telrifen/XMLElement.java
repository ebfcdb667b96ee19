/*
 * Wrapper around one library delegate that XMLElementList converts to and from.
 */
package telrifen;

public class XMLElement implements Cloneable {
    private TorviRen.XMLElementCore delegate = null;
    public XMLElement() {
        delegate = new TorviRen.XMLElementCore();
    }

    /**
     * Adopts the given delegate as is; XMLElementList.wrap calls this.
     */
    XMLElement(TorviRen.XMLElementCore source) {
        delegate = source;
    }

    TorviRen.XMLElementCore getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new XMLElement((TorviRen.XMLElementCore) delegate.clone());
    }
}
