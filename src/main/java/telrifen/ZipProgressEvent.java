package telrifen;

/**
 * Fired while data is compressed. In streaming mode data holds the archive bytes just produced;
 * otherwise it is null.
 */
public class ZipProgressEvent extends java.util.EventObject {
	ZipProgressEvent(Object source) {
		super(source);
	}

	// The archive bytes just produced, or null.
	public byte[] data = null;
	// The file being processed.
	public String filename = null;
	// The number of bytes processed so far.
	public long bytesProcessed = 0;
	// The share of the work done, from 0 to 100.
	public int percentProcessed = 0;
}
