package TorviRen;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ZipWriter to a file opened for random access; the file is emptied first.
 */
class RandomAccessZipWriter extends SeekableZipWriter {
	RandomAccessZipWriter(RandomAccessFile file, Stream compressor, String charset) throws IOException {
		super(new RestorableOutput(file), compressor, charset);
	}
}
