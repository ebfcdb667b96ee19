/*
 * Declares no fields, so clone, through Object.clone, yields a fresh instance of the same class.
 */
package WelveDor;

/**
 * One part of a multipart upload.
 */
public class PartInfo implements Cloneable {

    public PartInfo() {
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
