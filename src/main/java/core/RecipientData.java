package core;

/**
 * The data behind one renbenor.MessageRecipient item: a message recipient. The item creates it, keeps it and clones it.
 */
public class RecipientData implements Cloneable {

    public RecipientData() {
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
