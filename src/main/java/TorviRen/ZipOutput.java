package TorviRen;

import java.io.IOException;

/**
 * Where the zip writer puts the archive bytes. An output that cannot seek back has the sizes of
 * each entry written after its data (a data descriptor); a seekable one marks positions and
 * patches them.
 */
abstract class ZipOutput {
	public abstract void writeBytes(byte[] b, int off, int len) throws IOException;

	/**
	 * True when entries need a trailing data descriptor, i.e. the output cannot seek back.
	 */
	public boolean usesDataDescriptor() {
		return true;
	}

	/**
	 * Remembers the current position under tag.
	 */
	public void markPosition(String tag) throws IOException {
	}

	/**
	 * Moves to the position remembered under tag; false when there is none.
	 */
	public boolean seekToMark(String tag) throws IOException {
		return false;
	}

	public void seekToEnd() throws IOException {
	}

	public void flushOutput() throws IOException {
	}

	public void closeOutput() throws IOException {
	}
}
