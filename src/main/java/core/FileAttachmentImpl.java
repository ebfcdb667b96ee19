package core;

/**
 * The data behind one renbenor.FileAttachment item: a file attachment. The item creates it, keeps it and clones it.
 */
public class FileAttachmentImpl implements Cloneable {

    public FileAttachmentImpl() {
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
