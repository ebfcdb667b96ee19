package TorviRen;

import java.math.BigInteger;

/**
 * The SHA-2 constants, computed from their definition: the leading bits of the fractional parts
 * of square and cube roots of the first primes.
 */
final class ShaConstants {
	private ShaConstants() {
	}

	private static int[] primes(int count) {
		int[] p = new int[count];
		int n = 0;
		for (int c = 2; n < count; c++) {
			boolean prime = true;
			for (int d = 2; d * d <= c; d++) {
				if (c % d == 0) {
					prime = false;
					break;
				}
			}
			if (prime) {
				p[n++] = c;
			}
		}
		return p;
	}

	/**
	 * floor(root(p * 2^(bits * k))) mod 2^bits, the first bits fractional bits of the k-th root.
	 */
	private static long fraction(int p, int k, int bits) {
		BigInteger x = BigInteger.valueOf(p).shiftLeft(bits * k);
		BigInteger r = BigInteger.ONE.shiftLeft((x.bitLength() + k - 1) / k);
		BigInteger kk = BigInteger.valueOf(k);
		// Newton's method from above converges to floor of the k-th root
		while (true) {
			BigInteger next = r.multiply(kk.subtract(BigInteger.ONE)).add(x.divide(r.pow(k - 1))).divide(kk);
			if (next.compareTo(r) >= 0) {
				break;
			}
			r = next;
		}
		return r.longValue() & (bits == 64 ? -1L : (1L << bits) - 1);
	}

	static int[] squareRoots32(int count) {
		return roots32(count, 2);
	}

	static int[] cubeRoots32(int count) {
		return roots32(count, 3);
	}

	static long[] squareRoots64(int count) {
		return roots64(count, 2);
	}

	static long[] cubeRoots64(int count) {
		return roots64(count, 3);
	}

	private static int[] roots32(int count, int k) {
		int[] p = primes(count);
		int[] r = new int[count];
		for (int i = 0; i < count; i++) {
			r[i] = (int) fraction(p[i], k, 32);
		}
		return r;
	}

	private static long[] roots64(int count, int k) {
		int[] p = primes(count);
		long[] r = new long[count];
		for (int i = 0; i < count; i++) {
			r[i] = fraction(p[i], k, 64);
		}
		return r;
	}
}
