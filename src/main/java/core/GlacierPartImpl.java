package core;

/**
 * The data behind one renbenor.GlacierPart item: a Glacier upload part. The item creates it, keeps it and clones it.
 */
public class GlacierPartImpl implements Cloneable {

    public GlacierPartImpl() {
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
