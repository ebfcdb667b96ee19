package TorviRen;

import java.io.IOException;

/**
 * The context-model compressor of zip method 98: each entry is coded by an LzmaDecoder model of
 * the given order and memory in MiB, range-coded into a BitSink.
 */
class BlockCompressor extends Stream implements Encoder {
	private final int order;
	private final int memory;
	private DataSink sink;
	private BitSink bits;
	private LzmaDecoder coder;

	BlockCompressor(int order, int memory) {
		this.order = order;
		this.memory = memory;
	}

	@Override
	public void setSink(DataSink sink) {
		this.sink = sink;
	}

	@Override
	public void begin() {
		super.begin();
		coder = new LzmaDecoder(order, memory);
		coder.advance(0L);
		bits = new BitSink(sink);
	}

	@Override
	public void process(byte[] b, int off, int len) throws IOException {
		if (b != null) {
			feed(b, off, len);
		}
		if (pos < end) {
			coder.encode(coder.new Input(this), bits);
		}
		pos = end = 0;
	}

	/**
	 * Codes the end of the data (an input with no stream reads as the end symbol) and flushes.
	 */
	@Override
	public void finish() throws IOException {
		process(null, 0, 0);
		coder.encode(coder.new Input(), bits);
		bits.flush();
	}

	@Override
	public long getTotalOut() {
		return bits == null ? 0L : bits.getTotal();
	}
}
