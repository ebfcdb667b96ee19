package telrifen;

/**
 * Fired when a file is about to be overwritten. The listener may change filename to write to
 * another file, or clear overwrite to keep the existing one.
 */
public class ZipOverwriteEvent extends java.util.EventObject {
	ZipOverwriteEvent(Object source) {
		super(source);
	}

	// The name of the file that is about to be overwritten.
	public String filename = null;
	// Whether the file is overwritten.
	public boolean overwrite = false;
}
