package core;

/**
 * The data behind one renbenor.GlacierVault item: a Glacier vault. The item creates it, keeps it and clones it.
 */
public class GlacierVaultImpl implements Cloneable {

    public GlacierVaultImpl() {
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
