/*
 * Compresses entry data as raw deflate: process codes queued or new bytes, finish drains the
 * remaining output, and each output chunk goes to the sink when one is set.
 */
package TorviRen;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Raw deflate (zip method 8), handed on to java.util.zip.Deflater.
 */
class DefaultCompressor extends Stream implements Encoder {
	private final Deflater deflater;
	private final byte[] out = new byte[65536];
	private DataSink sink;

	DefaultCompressor() {
		this(Deflater.DEFAULT_COMPRESSION);
	}

	DefaultCompressor(int level) {
		// Passing true leaves out the zlib header and checksum, giving the raw stream zip entries
		// hold.
		deflater = new Deflater(level, true);
	}

	@Override
	public void setSink(DataSink sink) {
		this.sink = sink;
	}

	@Override
	public void setLevel(int level) {
		deflater.setLevel(level);
	}

	@Override
	public void begin() {
		super.begin();
		deflater.reset();
	}

	@Override
	public void process(byte[] b, int off, int len) throws IOException {
		if (b != null && pos == end) {
			// nothing queued: code b directly
			deflate(b, off, len);
			return;
		}
		if (b != null) {
			feed(b, off, len);
		}
		deflate(buffer, pos, end - pos);
		pos = end = 0;
	}

	private void deflate(byte[] b, int off, int len) {
		if (len == 0) {
			return;
		}
		deflater.setInput(b, off, len);
		// Output is drained until the deflater has consumed all the input it was given.
		while (!deflater.needsInput()) {
			drain();
		}
	}

	private void drain() {
		int n = deflater.deflate(out, 0, out.length);
		if (n > 0 && sink != null) {
			sink.write(out, 0, n);
		}
	}

	@Override
	public void finish() throws IOException {
		process(null, 0, 0);
		// process first codes any queued bytes; output is then drained until the deflate stream is
		// complete.
		deflater.finish();
		while (!deflater.finished()) {
			drain();
		}
	}

	@Override
	public long getTotalOut() {
		return deflater.getBytesWritten();
	}
}
