package core;

/**
 * The data behind one renbenor.Firewall item: a firewall setting. The item creates it, keeps it and clones it.
 */
public class FirewallImpl implements Cloneable {

    public FirewallImpl() {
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
