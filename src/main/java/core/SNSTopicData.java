package core;

/**
 * The data behind one renbenor.SNSTopic item: an SNS topic. The item creates it, keeps it and clones it.
 */
public class SNSTopicData implements Cloneable {

    public SNSTopicData() {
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
