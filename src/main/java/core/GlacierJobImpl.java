package core;

/**
 * The data behind one renbenor.GlacierJob item: a Glacier job. The item creates it, keeps it and clones it.
 */
public class GlacierJobImpl implements Cloneable {

    public GlacierJobImpl() {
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
