package core;

/**
 * The data behind one renbenor.SimpledbAttribute item: a SimpleDB attribute. The item creates it, keeps it and clones it.
 */
public class SimpledbAttributeData implements Cloneable {

    public SimpledbAttributeData() {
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
