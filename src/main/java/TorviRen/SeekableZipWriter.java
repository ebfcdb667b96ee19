package TorviRen;

/**
 * ZipWriter over an output that can seek back, so entry headers are patched in place and no
 * data descriptors are written.
 */
abstract class SeekableZipWriter extends StreamingZipWriter {
	protected SeekableZipWriter(ZipOutput out, Stream compressor, String charset) {
		super(out, compressor, charset);
	}
}
