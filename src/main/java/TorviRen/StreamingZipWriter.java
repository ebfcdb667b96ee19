package TorviRen;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ZipWriter over a ZipStreamWriter. This one writes to a stream that cannot seek (entries get
 * data descriptors) and/or hands every chunk to a DataSink.
 *
 * closeEntry completes an entry (sizes and CRC); finish ends the entry list (central directory
 * and end records). setCompressed(false) stores entries uncompressed.
 */
class StreamingZipWriter implements ZipWriter {
	protected final ZipStreamWriter zip;
	protected final Stream compressor;
	private boolean compressed = true;

	StreamingZipWriter(OutputStream stream, Stream compressor, String charset, DataSink listener) {
		this(new ZipOutput2(stream, listener), compressor, charset);
	}

	protected StreamingZipWriter(ZipOutput out, Stream compressor, String charset) {
		this.compressor = compressor;
		this.zip = new ZipStreamWriter(out, compressor, charset);
	}

	@Override
	public void closeEntry() throws ZipCodecException, IOException {
		zip.closeEntry();
	}

	@Override
	public void setLevel(int value) {
		compressor.setLevel(value);
	}

	@Override
	public void setStartOffset(long value) {
		zip.setOffset(value);
	}

	@Override
	public void putEntry(ZipEntry entry) throws IOException, ZipCodecException {
		if (!compressed && entry.getCompressionMethod() != 0) {
			entry.setCompressionMethod(0);
			entry.setVersionNeeded(10);
		}
		zip.putNextEntry(entry);
	}

	@Override
	public void setArchiveComment(String value) {
		zip.setArchiveComment(value == null ? "" : value);
	}

	@Override
	public void setZip64(boolean value) throws IOException {
		zip.setZip64(value);
	}

	@Override
	public void finish() throws ZipCodecException, IOException {
		zip.finish();
	}

	@Override
	public void setCompressed(boolean value) {
		compressed = value;
	}

	@Override
	public void close() throws IOException {
		zip.out.closeOutput();
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		zip.writeData(buffer, offset, length);
	}
}
