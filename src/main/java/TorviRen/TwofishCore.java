/*
 * Twofish encryption in two steps: expandKey fills caller-owned arrays of 40 round keys and 1024
 * table words, and transformBlock only reads them, so expandKey must run first for each key. Both
 * q permutations are built once, when the class loads. Key bytes take two paths: as even and odd
 * words through h to make the round keys, and through the RS matrix into S words that key the
 * table S-boxes.
 */
package TorviRen;

/**
 * The Twofish block cipher core (128, 192 or 256-bit keys). expandKey fills the 40 round keys and
 * four 256-entry tables that combine the key-dependent S-boxes with the MDS matrix, so g is four
 * lookups.
 */
final class TwofishCore {
	private TwofishCore() {
	}

	private static final int[][] T0 = {
		{0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4},
		{0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5}};
	private static final int[][] T1 = {
		{0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD},
		{0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8}};
	private static final int[][] T2 = {
		{0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1},
		{0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF}};
	private static final int[][] T3 = {
		{0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA},
		{0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA}};

	private static final int[][] MDS = {
		{0x01, 0xEF, 0x5B, 0x5B}, {0x5B, 0xEF, 0xEF, 0x01}, {0xEF, 0x5B, 0x01, 0xEF}, {0xEF, 0x01, 0xEF, 0x5B}};
	private static final int[][] RS = {
		{0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E},
		{0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5},
		{0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19},
		{0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03}};

	private static final int[] Q0 = permutation(0);
	private static final int[] Q1 = permutation(1);

	private static int ror4(int x) {
		return ((x >>> 1) | (x << 3)) & 0xF;
	}

	/**
	 * Splits each byte into two nibbles and mixes them through two rounds of table lookups; the
	 * result puts b4 in the high nibble and a4 in the low one.
	 */
	private static int[] permutation(int n) {
		int[] q = new int[256];
		for (int x = 0; x < 256; x++) {
			int a0 = x >>> 4, b0 = x & 0xF;
			int a1 = a0 ^ b0, b1 = a0 ^ ror4(b0) ^ ((8 * a0) & 0xF);
			int a2 = T0[n][a1], b2 = T1[n][b1];
			int a3 = a2 ^ b2, b3 = a2 ^ ror4(b2) ^ ((8 * a2) & 0xF);
			int a4 = T2[n][a3], b4 = T3[n][b3];
			q[x] = 16 * b4 + a4;
		}
		return q;
	}

	/**
	 * Multiplies in GF(2^8), reducing by poly whenever the shifted value passes 8 bits.
	 */
	private static int gfMul(int a, int b, int poly) {
		int r = 0;
		while (b != 0) {
			if ((b & 1) != 0) {
				r ^= a;
			}
			a <<= 1;
			if ((a & 0x100) != 0) {
				a ^= poly;
			}
			b >>>= 1;
		}
		return r;
	}

	/**
	 * Multiplies y by one MDS column, putting row r in byte r of the word.
	 */
	private static int mdsColumn(int column, int y) {
		int z = 0;
		for (int row = 0; row < 4; row++) {
			z |= gfMul(MDS[row][column], y, 0x169) << (8 * row);
		}
		return z;
	}

	private static int byteOf(int word, int i) {
		return (word >>> (8 * i)) & 0xFF;
	}

	/**
	 * The S-box chain of byte position i of h for key words l (l.length = k).
	 */
	private static int sbox(int i, int y, int[] l) {
		int k = l.length;
		boolean[] first = {true, false, false, true}; // k = 4 step: q1 q0 q0 q1
		boolean[] second = {true, true, false, false}; // k >= 3 step: q1 q1 q0 q0
		// Larger keys add leading q steps, keyed by the higher words, before the two steps that
		// every key size shares.
		if (k == 4) {
			y = (first[i] ? Q1 : Q0)[y] ^ byteOf(l[3], i);
		}
		if (k >= 3) {
			y = (second[i] ? Q1 : Q0)[y] ^ byteOf(l[2], i);
		}
		switch (i) {
		case 0:
			return Q1[Q0[Q0[y] ^ byteOf(l[1], 0)] ^ byteOf(l[0], 0)];
		case 1:
			return Q0[Q0[Q1[y] ^ byteOf(l[1], 1)] ^ byteOf(l[0], 1)];
		case 2:
			return Q1[Q1[Q0[y] ^ byteOf(l[1], 2)] ^ byteOf(l[0], 2)];
		default:
			return Q0[Q1[Q1[y] ^ byteOf(l[1], 3)] ^ byteOf(l[0], 3)];
		}
	}

	/**
	 * Sends each byte of x through its own S-box chain and XORs the MDS columns together, which
	 * equals the full matrix product.
	 */
	private static int h(int x, int[] l) {
		int z = 0;
		for (int i = 0; i < 4; i++) {
			z ^= mdsColumn(i, sbox(i, byteOf(x, i), l));
		}
		return z;
	}

	/**
	 * Fills the 40 round keys and the 4 x 256 g tables from a 16, 24 or 32-byte key (shorter keys
	 * are padded with zeros to the next of these sizes).
	 */
	static void expandKey(byte[] key, int[] keySchedule, int[] tables) {
		// A 20-byte key, for example, is padded to 24 bytes and gives k = 3.
		int n = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
		byte[] padded = new byte[n];
		System.arraycopy(key, 0, padded, 0, Math.min(key.length, n));
		int k = n / 8;
		int[] even = new int[k];
		int[] odd = new int[k];
		int[] s = new int[k];
		for (int i = 0; i < k; i++) {
			even[i] = readWord(padded, 8 * i);
			odd[i] = readWord(padded, 8 * i + 4);
			int word = 0;
			for (int row = 0; row < 4; row++) {
				int v = 0;
				for (int col = 0; col < 8; col++) {
					v ^= gfMul(RS[row][col], padded[8 * i + col] & 0xFF, 0x14D);
				}
				word |= v << (8 * row);
			}
			// The S words are stored in the reverse order of the key's 8-byte groups.
			s[k - 1 - i] = word;
		}
		int rho = 0x01010101;
		for (int i = 0; i < 20; i++) {
			// With rho all ones, round pair i puts 2i in every byte of the input: i = 1 gives
			// 0x02020202 and 0x03030303.
			int a = h(2 * i * rho, even);
			int b = Integer.rotateLeft(h((2 * i + 1) * rho, odd), 8);
			keySchedule[2 * i] = a + b;
			keySchedule[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		// Each table folds one byte position's S-box chain and MDS column together, so g needs no
		// field arithmetic.
		for (int i = 0; i < 4; i++) {
			for (int x = 0; x < 256; x++) {
				tables[256 * i + x] = mdsColumn(i, sbox(i, x, s));
			}
		}
	}

	private static int g(int x, int[] tables) {
		return tables[x & 0xFF] ^ tables[256 + ((x >>> 8) & 0xFF)] ^ tables[512 + ((x >>> 16) & 0xFF)]
				^ tables[768 + (x >>> 24)];
	}

	/**
	 * Encrypts the 16-byte block (four little-endian words) in place.
	 */
	static void transformBlock(byte[] block, int[] keySchedule, int[] tables) {
		int[] r = new int[4];
		for (int i = 0; i < 4; i++) {
			// Input whitening uses round keys 0 to 3; the rounds use keys 8 to 39.
			r[i] = readWord(block, 4 * i) ^ keySchedule[i];
		}
		for (int round = 0; round < 16; round++) {
			int t0 = g(r[0], tables);
			// r[1] enters g rotated left by 8 bits, which shifts its bytes one table over.
			int t1 = g(Integer.rotateLeft(r[1], 8), tables);
			int f0 = t0 + t1 + keySchedule[2 * round + 8];
			int f1 = t0 + 2 * t1 + keySchedule[2 * round + 9];
			int n2 = Integer.rotateRight(r[2] ^ f0, 1);
			int n3 = Integer.rotateLeft(r[3], 1) ^ f1;
			r[2] = r[0];
			r[3] = r[1];
			// The new pair goes to the front and the old front pair moves back, which is the
			// Feistel swap.
			r[0] = n2;
			r[1] = n3;
		}
		for (int i = 0; i < 4; i++) {
			// Index (i + 2) % 4 undoes the last swap, and keys 4 to 7 whiten the output.
			writeWord(r[(i + 2) % 4] ^ keySchedule[i + 4], block, 4 * i);
		}
	}

	private static int readWord(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static void writeWord(int v, byte[] b, int off) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >>> 8);
		b[off + 2] = (byte) (v >>> 16);
		b[off + 3] = (byte) (v >>> 24);
	}
}
