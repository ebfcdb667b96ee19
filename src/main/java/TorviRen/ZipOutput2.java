package TorviRen;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Archive output to a stream that cannot seek, and/or to a DataSink that receives every chunk
 * (streaming through progress events). Either may be null.
 */
class ZipOutput2 extends ZipOutput {
	private final OutputStream stream;
	private final DataSink listener;

	ZipOutput2(OutputStream stream, DataSink listener) {
		this.stream = stream;
		this.listener = listener;
	}

	@Override
	public void writeBytes(byte[] b, int off, int len) throws IOException {
		if (len <= 0) {
			return;
		}
		if (stream != null) {
			stream.write(b, off, len);
		}
		if (listener != null) {
			byte[] chunk = new byte[len];
			System.arraycopy(b, off, chunk, 0, len);
			listener.write(chunk, 0, len);
		}
	}

	@Override
	public void flushOutput() throws IOException {
		if (stream != null) {
			stream.flush();
		}
	}

	@Override
	public void closeOutput() throws IOException {
		if (stream != null) {
			stream.close();
		}
	}

	/**
	 * Closes the stream, ignoring a failure.
	 */
	public void release() {
		try {
			closeOutput();
		} catch (IOException e) {
		}
	}
}
