package TorviRen;

/**
 * A keystream cipher on the Keccak sponge: keystream block i is the first 16 bytes of the Keccak
 * hash of key, parameters (the IV) and the block counter i (8 bytes, little-endian); the hash is
 * applied rounds times, with the padding of variant (1 Keccak, 2 SHA-3). Data is XORed with the
 * keystream, so the same call encrypts and decrypts.
 */
class KeccakEngine extends BlockCipher {
	private static final int BLOCK = 16;

	private final byte[] key;
	private final byte[] parameters;
	private final int rounds;
	private final int variant;
	private long counter = 0L;

	KeccakEngine(byte[] key, byte[] parameters, int rounds, int variant) throws CryptoException {
		if (key == null || key.length == 0) {
			throw new CryptoException("A key is required.");
		}
		this.key = key.clone();
		this.parameters = parameters == null ? new byte[0] : parameters.clone();
		this.rounds = Math.max(1, rounds);
		this.variant = variant;
	}

	private byte[] keystreamBlock() throws CryptoException {
		byte[] input = new byte[key.length + parameters.length + 8];
		System.arraycopy(key, 0, input, 0, key.length);
		System.arraycopy(parameters, 0, input, key.length, parameters.length);
		for (int i = 0; i < 8; i++) {
			input[key.length + parameters.length + i] = (byte) (counter >>> (8 * i));
		}
		counter++;
		KeccakBase hash = new KeccakBase();
		hash.paddingMode = variant;
		byte[] out = input;
		for (int i = 0; i < rounds; i++) {
			out = hash.computeHash(out);
		}
		return out;
	}

	@Override
	public int transformBlock(byte[] in, int off, int len, byte[] out, int outOff) throws CryptoException {
		if (len % BLOCK != 0) {
			throw new CryptoException("The data is not a whole number of blocks.");
		}
		byte[] result = transformFinalBlock(in, off, len);
		System.arraycopy(result, 0, out, outOff, len);
		return len;
	}

	@Override
	public byte[] transformFinalBlock(byte[] in, int off, int len) throws CryptoException {
		byte[] result = new byte[len];
		for (int i = 0; i < len; i += BLOCK) {
			byte[] ks = keystreamBlock();
			for (int j = 0; j < BLOCK && i + j < len; j++) {
				result[i + j] = (byte) (in[off + i + j] ^ ks[j]);
			}
		}
		return result;
	}

	@Override
	public int getBlockSize() {
		return BLOCK;
	}
}
