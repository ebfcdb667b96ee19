package telrifen;

/**
 * Information about an error. Created by Zip for engine errors and for exceptions thrown by other
 * handlers, which use code -1. A listener sets ignore to go on past an error the engine allows to
 * be ignored.
 */
public class ZipErrorEvent extends java.util.EventObject {
	ZipErrorEvent(Object source) {
		super(source);
	}

	// A text description of the error.
	public String description = null;
	// The error code.
	public int errorCode = 0;
	// The index of the file being processed, or -1.
	public int index = -1;
	// The name of the file being processed.
	public String filename = null;
	// Set to true to ignore the error and continue.
	public boolean ignore = false;
}
