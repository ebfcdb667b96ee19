package core;

/**
 * The data behind one renbenor.SESIdentity item: an SES identity. The item creates it, keeps it and clones it.
 */
public class SESIdentityData implements Cloneable {

    public SESIdentityData() {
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
