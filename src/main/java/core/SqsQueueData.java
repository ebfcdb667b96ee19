package core;

/**
 * The data behind one renbenor.SqsQueue item: an SQS queue. The item creates it, keeps it and clones it.
 */
public class SqsQueueData implements Cloneable {

    public SqsQueueData() {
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
