package TorviRen;

/**
 * SHA-512 (FIPS 180-4) on 128-byte blocks; SHA384 changes the initial state and the output
 * size. The round constants are the first 64 bits of the fractional parts of the cube roots of
 * the first 80 primes, and the initial state those of the square roots of the first 8.
 */
public class SHA512Base extends Sha2Base {
	private static final long[] K = ShaConstants.cubeRoots64(80);
	private static final long[] H0 = ShaConstants.squareRoots64(8);

	protected long[] state = new long[8];
	private final long[] w = new long[80];

	public SHA512Base() {
		super(128);
		outputBits = 512;
		initState();
	}

	@Override
	public void init() throws CryptoException {
		initState();
	}

	public void initState() throws CryptoException {
		System.arraycopy(H0, 0, state, 0, 8);
		emptyMessage();
	}

	protected void copyTo(SHA512Base target) {
		System.arraycopy(state, 0, target.state, 0, 8);
		copyMessageTo(target);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SHA512Base ret = new SHA512Base();
		copyTo(ret);
		return ret;
	}

	@Override
	byte stateByte(int i) {
		return (byte) (state[i / 8] >>> (56 - 8 * (i % 8)));
	}

	@Override
	void compress(byte[] block) {
		for (int t = 0; t < 16; t++) {
			long v = 0L;
			for (int i = 0; i < 8; i++) {
				v = (v << 8) | (block[8 * t + i] & 0xFFL);
			}
			w[t] = v;
		}
		for (int t = 16; t < 80; t++) {
			long s0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8) ^ (w[t - 15] >>> 7);
			long s1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61) ^ (w[t - 2] >>> 6);
			w[t] = w[t - 16] + s0 + w[t - 7] + s1;
		}
		long a = state[0], b = state[1], c = state[2], d = state[3];
		long e = state[4], f = state[5], g = state[6], h = state[7];
		for (int t = 0; t < 80; t++) {
			long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
					+ ((e & f) ^ (~e & g)) + K[t] + w[t];
			long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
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
