package telrifen;

/**
 * Fired by Zip before a file is compressed. A listener sets skip to leave the file out.
 */
public class ZipBeginFileEvent extends java.util.EventObject {
	ZipBeginFileEvent(Object source) {
		super(source);
	}

	// The index of the file in the archive's file list.
	public int index = 0;
	// Set to true to skip this file.
	public boolean skip = false;
}
