package TorviRen;

import java.util.Arrays;

/**
 * Encryption with a block cipher core in a chaining mode. A subclass keys its core and encrypts
 * block in place in processBlock. Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB (full block). Padding for CBC
 * and ECB: 1 none, 2 PKCS#7, 3 zeros; OFB and CFB need none and cut the last block.
 */
abstract class CipherStreamBase extends BlockCipher {
	public static final int MODE_CBC = 1;
	public static final int MODE_ECB = 2;
	public static final int MODE_OFB = 3;
	public static final int MODE_CFB = 4;
	public static final int PADDING_NONE = 1;
	public static final int PADDING_PKCS7 = 2;
	public static final int PADDING_ZEROS = 3;

	/** The block processBlock encrypts in place. */
	protected byte[] block;
	protected boolean keyed = false;
	protected boolean started = false;
	private final int blockSize;
	private final int cipherMode;
	private final int paddingMode;
	private final byte[] register;

	/**
	 * iv may be null (zeros); feedbackSize is the bytes of the chaining register.
	 */
	protected CipherStreamBase(byte[] iv, int blockSize, int feedbackSize, int cipherMode, int paddingMode) {
		this.blockSize = blockSize;
		this.cipherMode = cipherMode;
		this.paddingMode = paddingMode;
		this.block = new byte[blockSize];
		this.register = new byte[Math.max(blockSize, feedbackSize)];
		if (iv != null) {
			System.arraycopy(iv, 0, register, 0, Math.min(iv.length, register.length));
		}
	}

	/**
	 * Encrypts block in place with the keyed core.
	 */
	protected abstract void processBlock() throws Exception;

	private void encryptBlock() throws CryptoException {
		if (!keyed) {
			throw new CryptoException("The cipher has no key.");
		}
		try {
			processBlock();
		} catch (CryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException(e, ZipCodecException.messageOf(e));
		}
	}

	@Override
	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * Encrypts one block (or the last part of one in OFB and CFB) of in into out.
	 */
	private void transformOne(byte[] in, int off, int len, byte[] out, int outOff) throws CryptoException {
		switch (cipherMode) {
		case MODE_ECB:
			System.arraycopy(in, off, block, 0, blockSize);
			encryptBlock();
			System.arraycopy(block, 0, out, outOff, blockSize);
			break;
		case MODE_OFB:
			System.arraycopy(register, 0, block, 0, blockSize);
			encryptBlock();
			System.arraycopy(block, 0, register, 0, blockSize);
			for (int i = 0; i < len; i++) {
				out[outOff + i] = (byte) (in[off + i] ^ block[i]);
			}
			break;
		case MODE_CFB:
			System.arraycopy(register, 0, block, 0, blockSize);
			encryptBlock();
			for (int i = 0; i < len; i++) {
				out[outOff + i] = (byte) (in[off + i] ^ block[i]);
			}
			System.arraycopy(out, outOff, register, 0, len);
			break;
		default:
			for (int i = 0; i < blockSize; i++) {
				block[i] = (byte) (in[off + i] ^ register[i]);
			}
			encryptBlock();
			System.arraycopy(block, 0, register, 0, blockSize);
			System.arraycopy(block, 0, out, outOff, blockSize);
			break;
		}
	}

	@Override
	public int transformBlock(byte[] in, int off, int len, byte[] out, int outOff) throws CryptoException {
		if (len % blockSize != 0) {
			throw new CryptoException("The data is not a whole number of blocks.");
		}
		for (int i = 0; i < len; i += blockSize) {
			transformOne(in, off + i, blockSize, out, outOff + i);
		}
		started = true;
		return len;
	}

	@Override
	public byte[] transformFinalBlock(byte[] in, int off, int len) throws CryptoException {
		boolean stream = cipherMode == MODE_OFB || cipherMode == MODE_CFB;
		byte[] data;
		if (stream || paddingMode == PADDING_NONE) {
			if (!stream && len % blockSize != 0) {
				throw new CryptoException("The data is not a whole number of blocks and no padding is set.");
			}
			data = Arrays.copyOfRange(in, off, off + len);
		} else {
			int padded = (len / blockSize + 1) * blockSize;
			if (paddingMode == PADDING_ZEROS && len % blockSize == 0) {
				padded = len;
			}
			data = Arrays.copyOf(Arrays.copyOfRange(in, off, off + len), padded);
			if (paddingMode == PADDING_PKCS7) {
				Arrays.fill(data, len, padded, (byte) (padded - len));
			}
		}
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i += blockSize) {
			transformOne(data, i, Math.min(blockSize, data.length - i), result, i);
		}
		started = false;
		return result;
	}
}
