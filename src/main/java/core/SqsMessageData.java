package core;

/**
 * The data behind one renbenor.SqsMessage item: an SQS message. The item creates it, keeps it and clones it.
 */
public class SqsMessageData implements Cloneable {

    public SqsMessageData() {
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
