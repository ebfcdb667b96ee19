package TorviRen;

import java.io.IOException;

/**
 * Packs bits, most significant first, into bytes and hands each full buffer to a DataSink.
 */
class BitSink {
	private final DataSink sink;
	private final byte[] out = new byte[4096];
	private int count = 0;
	private int bits = 0;
	private int bitCount = 0;
	private long total = 0L;

	BitSink(DataSink sink) {
		this.sink = sink;
	}

	/**
	 * Writes the low count bits of value (count up to 24).
	 */
	public void writeBits(int value, int count) throws IOException {
		bits = (bits << count) | (value & ((1 << count) - 1));
		bitCount += count;
		while (bitCount >= 8) {
			bitCount -= 8;
			put((byte) (bits >>> bitCount));
		}
		bits &= (1 << bitCount) - 1;
	}

	private void put(byte b) {
		out[count++] = b;
		total++;
		if (count == out.length) {
			if (sink != null) {
				sink.write(out, 0, count);
			}
			count = 0;
		}
	}

	/**
	 * Pads a partial byte with zero bits and hands on what is buffered.
	 */
	public void flush() {
		if (bitCount > 0) {
			put((byte) (bits << (8 - bitCount)));
			bits = 0;
			bitCount = 0;
		}
		if (count > 0 && sink != null) {
			sink.write(out, 0, count);
		}
		count = 0;
	}

	public long getTotal() {
		return total;
	}
}
