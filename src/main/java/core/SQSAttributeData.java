package core;

/**
 * The data behind one renbenor.SQSAttribute item: an SQS queue attribute. The item creates it, keeps it and clones it.
 */
public class SQSAttributeData implements Cloneable {

    public SQSAttributeData() {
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
