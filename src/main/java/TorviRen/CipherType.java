package TorviRen;

import java.util.Arrays;

/**
 * Base of the hash functions and keyed hashes. Data goes in through transformBlock (or write),
 * transformFinalBlock or computeHash ends it; the result is kept in output and read with
 * getHash. A hash core implements absorb and squeeze; a keyed hash may take over write and
 * hashFinal instead. Sizes are in bits.
 */
public abstract class CipherType implements Cloneable {
	/** The last computed hash. */
	protected byte[] output = null;
	/** The hash size in bits. */
	protected int outputBits = 0;
	/** The digest a keyed hash computes. */
	protected byte[] digest = null;
	/** The size of digest in bits. */
	protected int digestBits = 0;

	/**
	 * Sets up the state for a new message.
	 */
	public void init() throws CryptoException {
	}

	/**
	 * Discards any data taken so far.
	 */
	public void reset() throws CryptoException {
		init();
	}

	/**
	 * Takes len bytes of in from offset off into the hash state.
	 */
	protected void absorb(byte[] in, int off, int len) {
	}

	/**
	 * Ends the message and returns the hash.
	 */
	protected byte[] squeeze() {
		return output;
	}

	/**
	 * Takes message data; the hash cores read from offset 0, so other offsets are copied first.
	 */
	protected void write(byte[] in, int off, int len) throws CryptoException {
		if (off != 0) {
			in = Arrays.copyOfRange(in, off, off + len);
		}
		absorb(in, 0, len);
	}

	protected byte[] hashFinal() throws CryptoException {
		return squeeze();
	}

	/**
	 * Hashes len bytes of in and copies them to out (when out is not null and not the same
	 * place). Returns len.
	 */
	public int transformBlock(byte[] in, int off, int len, byte[] out, int outOff) throws CryptoException {
		write(in, off, len);
		if (out != null && (out != in || outOff != off)) {
			System.arraycopy(in, off, out, outOff, len);
		}
		return len;
	}

	/**
	 * Hashes the last len bytes of in and ends the message: the hash is then in getHash and the
	 * state is reset. Returns a copy of the bytes taken.
	 */
	public byte[] transformFinalBlock(byte[] in, int off, int len) throws CryptoException {
		write(in, off, len);
		output = hashFinal().clone();
		reset();
		return Arrays.copyOfRange(in, off, off + len);
	}

	/**
	 * The hash of data, as a new message.
	 */
	public byte[] computeHash(byte[] data) throws CryptoException {
		reset();
		transformFinalBlock(data, 0, data.length);
		return output.clone();
	}

	public byte[] getHash() {
		return output;
	}

	public int getHashSize() {
		return outputBits;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
