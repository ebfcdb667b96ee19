package TorviRen;

/**
 * SHA-256 (FIPS 180-4) on 64-byte blocks; SHA224 changes the initial state and the output size.
 * The round constants are the first 32 bits of the fractional parts of the cube roots of the
 * first 64 primes, and the initial state those of the square roots of the first 8.
 */
public class SHA256Base extends Sha2Base {
	private static final int[] K = ShaConstants.cubeRoots32(64);
	private static final int[] H0 = ShaConstants.squareRoots32(8);

	protected int[] state = new int[8];
	private final int[] w = new int[64];

	public SHA256Base() {
		super(64);
		outputBits = 256;
		initState();
	}

	@Override
	public void init() throws CryptoException {
		initState();
	}

	/**
	 * Sets the initial hash value and empties the message.
	 */
	public void initState() throws CryptoException {
		System.arraycopy(H0, 0, state, 0, 8);
		emptyMessage();
	}

	protected void copyTo(SHA256Base target) {
		System.arraycopy(state, 0, target.state, 0, 8);
		copyMessageTo(target);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SHA256Base ret = new SHA256Base();
		copyTo(ret);
		return ret;
	}

	@Override
	byte stateByte(int i) {
		return (byte) (state[i / 4] >>> (24 - 8 * (i % 4)));
	}

	@Override
	void compress(byte[] block) {
		for (int t = 0; t < 16; t++) {
			w[t] = (block[4 * t] & 0xFF) << 24 | (block[4 * t + 1] & 0xFF) << 16
					| (block[4 * t + 2] & 0xFF) << 8 | (block[4 * t + 3] & 0xFF);
		}
		for (int t = 16; t < 64; t++) {
			int s0 = Integer.rotateRight(w[t - 15], 7) ^ Integer.rotateRight(w[t - 15], 18) ^ (w[t - 15] >>> 3);
			int s1 = Integer.rotateRight(w[t - 2], 17) ^ Integer.rotateRight(w[t - 2], 19) ^ (w[t - 2] >>> 10);
			w[t] = w[t - 16] + s0 + w[t - 7] + s1;
		}
		int a = state[0], b = state[1], c = state[2], d = state[3];
		int e = state[4], f = state[5], g = state[6], h = state[7];
		for (int t = 0; t < 64; t++) {
			int t1 = h + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
					+ ((e & f) ^ (~e & g)) + K[t] + w[t];
			int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22))
					+ ((a & b) ^ (a & c) ^ (b & c));
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		state[5] += f;
		state[6] += g;
		state[7] += h;
	}
}
