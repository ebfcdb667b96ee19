package TorviRen;

/**
 * What SHA-256 and SHA-512 (FIPS 180-4) share: message bytes are gathered into blocks for
 * compress(), the message ends with 0x80, zeros and its bit length in the last blockSize/8 bytes
 * of a block, and the hash is the leading bytes of the state, big-endian.
 */
abstract class Sha2Base extends CipherType {
	private final byte[] block;
	private int blockLength = 0;
	private long messageLength = 0L;

	Sha2Base(int blockSize) {
		block = new byte[blockSize];
	}

	/**
	 * Takes one full block into the state.
	 */
	abstract void compress(byte[] block);

	/**
	 * Byte i of the state, big-endian.
	 */
	abstract byte stateByte(int i);

	/**
	 * Empties the message.
	 */
	void emptyMessage() {
		blockLength = 0;
		messageLength = 0L;
	}

	void copyMessageTo(Sha2Base target) {
		System.arraycopy(block, 0, target.block, 0, block.length);
		target.blockLength = blockLength;
		target.messageLength = messageLength;
		target.outputBits = outputBits;
	}

	@Override
	protected void absorb(byte[] in, int off, int len) {
		messageLength += len;
		while (len > 0) {
			int n = Math.min(len, block.length - blockLength);
			System.arraycopy(in, off, block, blockLength, n);
			blockLength += n;
			off += n;
			len -= n;
			if (blockLength == block.length) {
				compress(block);
				blockLength = 0;
			}
		}
	}

	/**
	 * The padding does not count in the message length.
	 */
	@Override
	protected byte[] squeeze() {
		long length = messageLength;
		// the length field is 8 bytes for SHA-256 and 16 for SHA-512; messages stay below 2^61
		// bytes, so only its low 8 bytes are set
		int field = block.length / 8;
		int end = block.length - field;
		byte[] pad = new byte[(blockLength < end ? end : end + block.length) - blockLength + field];
		pad[0] = (byte) 0x80;
		for (int i = 0; i < 8; i++) {
			pad[pad.length - 1 - i] = (byte) (length * 8 >>> (8 * i));
		}
		absorb(pad, 0, pad.length);
		messageLength = length;
		output = new byte[outputBits / 8];
		for (int i = 0; i < output.length; i++) {
			output[i] = stateByte(i);
		}
		return output;
	}
}
