/*
 * Wraps a core FileAttachmentImpl behind the public FileAttachment type, holding one
 * implementation that clone copies into a new wrapper.
 */
package renbenor;

import core.FileAttachmentImpl;

/**
 *
 * The FileAttachment class
 */
public class FileAttachment implements Cloneable {
    private FileAttachmentImpl delegate;

    /** Creates new FileAttachment */
    public FileAttachment() {
        this.delegate = null;
        delegate = new FileAttachmentImpl();
    }

    FileAttachment(FileAttachmentImpl delegate) {
        this.delegate = delegate;
    }

    FileAttachmentImpl getDelegate() {
        return this.delegate;
    }

    /**
     * Any CloneNotSupportedException from the implementation passes to the caller;
     * FileAttachmentList catches it when adding.
     */
    public Object clone() throws CloneNotSupportedException {
        return new FileAttachment((FileAttachmentImpl) delegate.clone());
    }
}
