package core;

/**
 * The data behind one renbenor.SNSSubscription item: an SNS subscription. The item creates it, keeps it and clones it.
 */
public class SNSSubscriptionData implements Cloneable {

    public SNSSubscriptionData() {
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
