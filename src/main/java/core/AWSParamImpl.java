package core;

/**
 * The data behind one renbenor.AWSParam item: an AWS request parameter. The item creates it, keeps it and clones it.
 */
public class AWSParamImpl implements Cloneable {

    public AWSParamImpl() {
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
