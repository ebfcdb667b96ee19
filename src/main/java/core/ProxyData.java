package core;

/**
 * The data behind one renbenor.Proxy item: a proxy setting. The item creates it, keeps it and clones it.
 */
public class ProxyData implements Cloneable {

    public ProxyData() {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
