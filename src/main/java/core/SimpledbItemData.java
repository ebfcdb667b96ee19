package core;

/**
 * The data behind one renbenor.SimpledbItem item: a SimpleDB item. The item creates it, keeps it and clones it.
 */
public class SimpledbItemData implements Cloneable {

    public SimpledbItemData() {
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
