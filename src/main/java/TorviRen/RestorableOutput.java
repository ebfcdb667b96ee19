package TorviRen;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Archive output to a file that can seek: positions are marked and patched later, and
 * restoreMark cuts the file back to a mark. The file is emptied first.
 */
class RestorableOutput extends ZipOutput {
	private final RandomAccessFile file;
	private final Map<String, Long> marks = new HashMap<String, Long>();

	RestorableOutput(RandomAccessFile file) throws IOException {
		this.file = file;
		file.setLength(0L);
	}

	@Override
	public void writeBytes(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	@Override
	public boolean usesDataDescriptor() {
		return false;
	}

	@Override
	public void markPosition(String tag) throws IOException {
		marks.put(tag, file.getFilePointer());
	}

	@Override
	public boolean seekToMark(String tag) throws IOException {
		Long position = marks.get(tag);
		if (position == null) {
			return false;
		}
		file.seek(position);
		return true;
	}

	@Override
	public void seekToEnd() throws IOException {
		file.seek(file.length());
	}

	/**
	 * Drops everything written after the mark.
	 */
	public void restoreMark(String tag) throws IOException {
		Long position = marks.get(tag);
		if (position != null) {
			file.setLength(position);
			file.seek(position);
		}
	}

	@Override
	public void closeOutput() throws IOException {
		file.close();
	}
}
