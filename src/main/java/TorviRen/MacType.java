package TorviRen;

/**
 * Parameters of a symmetric algorithm and a factory of its ciphers. Sizes are in bits. The legal
 * key and block sizes are given as keySizes/blockSizes (or keyParams/blockParams); cipherMode and
 * paddingMode are those of CipherStreamBase.
 */
public abstract class MacType {
	protected KeyParams[] keySizes = new KeyParams[0];
	protected KeyParams[] blockSizes = new KeyParams[0];
	protected KeyParams[] keyParams = new KeyParams[0];
	protected KeyParams[] blockParams = new KeyParams[0];
	protected int blockSize = 0;
	protected int ivSize = 0;
	protected int defaultKeySize = 0;
	protected int cipherMode = CipherStreamBase.MODE_CBC;
	protected int paddingMode = CipherStreamBase.PADDING_NONE;
	protected int minKeyBits = 0;
	protected int maxKeyBits = 0;
	protected int blockBits = 0;
	protected int rounds = 0;
	protected int variant = 0;
	private int keySize = 0;

	/**
	 * Sets the key size; a size outside the legal ones is refused.
	 */
	public void setKeySize(int bits) throws CryptoException {
		KeyParams[] legal = keySizes.length > 0 ? keySizes : keyParams;
		boolean ok = legal.length == 0 && (maxKeyBits == 0 || (bits >= minKeyBits && bits <= maxKeyBits));
		for (KeyParams p : legal) {
			ok |= p.accepts(bits);
		}
		if (!ok) {
			throw new CryptoException("Invalid key size: " + bits + " bits.");
		}
		keySize = bits;
	}

	/**
	 * The key size set, or the default one.
	 */
	public int getKeySize() {
		return keySize != 0 ? keySize : defaultKeySize != 0 ? defaultKeySize : minKeyBits;
	}

	public int getBlockSize() {
		return blockSize != 0 ? blockSize : blockBits;
	}

	/**
	 * A cipher for key and iv with this object's mode and padding.
	 */
	public BlockCipher newCipher(byte[] key, byte[] iv) throws CryptoException {
		return createEngine(key, iv);
	}

	/**
	 * A cipher for key and the algorithm's parameters.
	 */
	public BlockCipher createEngine(byte[] key, byte[] parameters) throws CryptoException {
		throw new CryptoException("This algorithm makes no cipher.");
	}
}
