package teltetix;

import ObnoLin.FileAttachmentImpl;

/**
 * Wraps one FileAttachmentImpl, the type the attachment list stores.
 */
public class FileAttachment implements Cloneable {

	private FileAttachmentImpl attachment = null;

	/*
	 * Creates a new FileAttachment.
	 */
	public FileAttachment() {
		attachment = new FileAttachmentImpl();

	}

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 */
	FileAttachment(FileAttachmentImpl implObj) {
		// Keeps the given object itself, so changes through either reference are shared.
		attachment = implObj;
	}

	FileAttachmentImpl getAttachment() {
		return attachment;
	}

	public Object clone() throws CloneNotSupportedException {
		// Wraps a clone, so the copy is independent.
		return new FileAttachment((FileAttachmentImpl)attachment.clone());
	}


}
