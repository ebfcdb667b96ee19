/*
 * Wrapper around one library delegate that RelationshipList converts to and from.
 */
package telrifen;

public class Relationship implements Cloneable {
    private TorviRen.RelationshipCore delegate = null;
    public Relationship() {
        delegate = new TorviRen.RelationshipCore();
    }

    Relationship(TorviRen.RelationshipCore source) {
        delegate = source;
    }

    TorviRen.RelationshipCore getDelegate() {
        return delegate;
    }

    /**
     * Since the delegate is the only field, cloning it is how this wrapper duplicates itself.
     */
    public Object clone() throws CloneNotSupportedException {
        return new Relationship((TorviRen.RelationshipCore) delegate.clone());
    }
}
