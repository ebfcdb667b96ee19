package core;

/**
 * The data behind one renbenor.GlacierNotification item: a Glacier notification. The item creates it, keeps it and clones it.
 */
public class GlacierNotificationImpl implements Cloneable {

    public GlacierNotificationImpl() {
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
