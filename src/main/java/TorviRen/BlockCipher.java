package TorviRen;

/**
 * A keyed cipher that encrypts data. transformBlock takes whole blocks and keeps the chaining
 * state; transformFinalBlock takes the rest, pads it and ends the message.
 */
public abstract class BlockCipher {
	/**
	 * Encrypts len bytes (a multiple of the block size) of in into out; returns the count.
	 */
	public abstract int transformBlock(byte[] in, int off, int len, byte[] out, int outOff) throws CryptoException;

	/**
	 * Encrypts the last len bytes of in with padding and returns them.
	 */
	public abstract byte[] transformFinalBlock(byte[] in, int off, int len) throws CryptoException;

	/**
	 * The block size in bytes.
	 */
	public abstract int getBlockSize();
}
