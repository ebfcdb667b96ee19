package telrifen;

/**
 * Fired by Zip after a file has been compressed.
 */
public class ZipEndFileEvent extends java.util.EventObject {
	ZipEndFileEvent(Object source) {
		super(source);
	}

	// The index of the file in the archive's file list.
	public int index = 0;
}
