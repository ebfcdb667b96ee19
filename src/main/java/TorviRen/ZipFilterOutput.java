package TorviRen;

import java.io.IOException;

/**
 * Base of the zip stream writer: little-endian field writes to the output, entry data through
 * the compressor, and the compressor's output (encrypted with the traditional keystream when one
 * is set) to the output.
 */
abstract class ZipFilterOutput {
	protected ZipOutput out;
	protected Stream compressor;
	protected CipherKeystream keystream = null;
	private final byte[] field = new byte[8];

	protected ZipFilterOutput(ZipOutput out, Stream compressor) {
		this.out = out;
		this.compressor = compressor;
	}

	protected void writeInt16(int value) throws IOException {
		field[0] = (byte) value;
		field[1] = (byte) (value >>> 8);
		out.writeBytes(field, 0, 2);
	}

	protected void writeInt32(int value) throws IOException {
		for (int i = 0; i < 4; i++) {
			field[i] = (byte) (value >>> (8 * i));
		}
		out.writeBytes(field, 0, 4);
	}

	protected void writeInt64(long value) throws IOException {
		for (int i = 0; i < 8; i++) {
			field[i] = (byte) (value >>> (8 * i));
		}
		out.writeBytes(field, 0, 8);
	}

	/**
	 * Entry data to the compressor, whose output comes back through writeCompressed.
	 */
	public void writeData(byte[] b, int off, int len) throws IOException {
		compressor.process(b, off, len);
	}

	/**
	 * Compressor output: len bytes of b from offset 0, encrypted in place when a keystream is
	 * set.
	 */
	protected void writeCompressed(byte[] b, int len) throws IOException {
		if (keystream != null) {
			for (int i = 0; i < len; i++) {
				byte plain = b[i];
				b[i] = (byte) (plain ^ keystream.nextByte());
				keystream.update(plain);
			}
		}
		out.writeBytes(b, 0, len);
	}

	/**
	 * Ends the compressed data of the current entry.
	 */
	public void finish() throws IOException {
		compressor.finish();
	}

	public void finishAndClose() throws IOException {
		try {
			finish();
		} finally {
			out.closeOutput();
		}
	}
}
