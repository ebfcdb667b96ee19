/*
 * Sets up and runs the Blowfish cipher: piWords builds the initial P and S words once at class
 * load, expandKey copies them into P and S arrays the caller owns and mixes in the key, and
 * transformBlock encrypts one 8-byte block with those arrays. expandKey must run on the arrays
 * before any transformBlock.
 */
package TorviRen;

import java.math.BigInteger;

/**
 * The Blowfish block cipher core. Its initial P-array and S-boxes are the hexadecimal digits of
 * the fractional part of pi, computed once here (Machin's formula) rather than tabled.
 */
final class BlowfishCore {
	private BlowfishCore() {
	}

	/** 18 P words followed by 4 x 256 S-box words. */
	private static final int[] PI_WORDS = piWords(18 + 1024);

	private static int[] piWords(int count) {
		// The 64 guard bits past the words needed absorb the truncation of each integer division
		// in arctan and are shifted off afterwards.
		int bits = count * 32 + 64;
		// Machin's formula, pi = 16 arctan(1/5) - 4 arctan(1/239): the shifts by 4 and 2 multiply
		// by 16 and 4.
		BigInteger pi = arctan(5, bits).shiftLeft(4).subtract(arctan(239, bits).shiftLeft(2));
		// pi scaled by 2^bits; drop the integer part 3 and the guard bits
		BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
		int[] words = new int[count];
		for (int i = 0; i < count; i++) {
			words[i] = fraction.shiftRight(32 * (count - 1 - i)).intValue();
		}
		return words;
	}

	/**
	 * arctan(1/x) scaled by 2^bits.
	 */
	private static BigInteger arctan(int x, int bits) {
		BigInteger xx = BigInteger.valueOf((long) x * x);
		// term holds 2^bits / x^(2k+1), and the series stops once integer division drives it to
		// zero.
		BigInteger term = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(x));
		BigInteger sum = term;
		for (int k = 1; term.signum() != 0; k++) {
			term = term.divide(xx);
			BigInteger t = term.divide(BigInteger.valueOf(2L * k + 1));
			sum = (k & 1) != 0 ? sum.subtract(t) : sum.add(t);
		}
		return sum;
	}

	static void expandKey(byte[] key, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) {
		System.arraycopy(PI_WORDS, 0, p, 0, 18);
		System.arraycopy(PI_WORDS, 18, s1, 0, 256);
		System.arraycopy(PI_WORDS, 18 + 256, s2, 0, 256);
		System.arraycopy(PI_WORDS, 18 + 512, s3, 0, 256);
		System.arraycopy(PI_WORDS, 18 + 768, s4, 0, 256);
		// An empty key skips the XOR, which would otherwise take a remainder by zero.
		if (key.length > 0) {
			int j = 0;
			for (int i = 0; i < 18; i++) {
				int data = 0;
				for (int k = 0; k < 4; k++) {
					data = (data << 8) | (key[j] & 0xFF);
					j = (j + 1) % key.length;
				}
				p[i] ^= data;
			}
		}
		int[] lr = new int[2];
		// Starting from a zero block, each encryption uses the previous output and the entries
		// already replaced, so P must be redone before the S-boxes.
		for (int i = 0; i < 18; i += 2) {
			encrypt(lr, p, s1, s2, s3, s4);
			p[i] = lr[0];
			p[i + 1] = lr[1];
		}
		int[][] boxes = {s1, s2, s3, s4};
		for (int[] box : boxes) {
			for (int i = 0; i < 256; i += 2) {
				encrypt(lr, p, s1, s2, s3, s4);
				box[i] = lr[0];
				box[i + 1] = lr[1];
			}
		}
	}

	private static int f(int x, int[] s1, int[] s2, int[] s3, int[] s4) {
		return ((s1[x >>> 24] + s2[(x >>> 16) & 0xFF]) ^ s3[(x >>> 8) & 0xFF]) + s4[x & 0xFF];
	}

	private static void encrypt(int[] lr, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) {
		int l = lr[0];
		int r = lr[1];
		for (int i = 0; i < 16; i++) {
			l ^= p[i];
			r ^= f(l, s1, s2, s3, s4);
			int t = l;
			l = r;
			r = t;
		}
		// Undoes the swap of the sixteenth round before the last two P words are mixed in.
		int t = l;
		l = r;
		r = t;
		r ^= p[16];
		l ^= p[17];
		lr[0] = l;
		lr[1] = r;
	}

	/**
	 * Encrypts the 8-byte block (two big-endian words) in place.
	 */
	static void transformBlock(byte[] block, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) {
		int[] lr = {readInt(block, 0), readInt(block, 4)};
		encrypt(lr, p, s1, s2, s3, s4);
		writeInt(lr[0], block, 0);
		writeInt(lr[1], block, 4);
	}

	private static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
	}

	private static void writeInt(int v, byte[] b, int off) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
