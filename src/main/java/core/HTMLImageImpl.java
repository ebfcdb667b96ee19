package core;

/**
 * The data behind one renbenor.HTMLImage item: an HTML image. The item creates it, keeps it and clones it.
 */
public class HTMLImageImpl implements Cloneable {

    public HTMLImageImpl() {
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
