package ObnoLin;

/**
 * Base of the records held in the component lists; copies itself field by field.
 */
public class ListEntry implements Cloneable {

    public ListEntry() {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
