/*
 * Decrypts a byte array in place with the XXTEA block scheme, reading and writing its 32-bit words
 * big-endian. readKey turns 16 key bytes into the four-int key that decrypt expects.
 */
package TorviRen;

public class XxteaCipher extends CastSpec {

	private static int readInt(final byte[] bytes, final int start) {
		int value = (bytes[start] << 24) & 0xff000000;
		value |= (bytes[start + 1] << 16) & 0xff0000;
		value |= (bytes[start + 2] << 8) & 0xff00;
		value |= (bytes[start + 3]) & 0xff;
		return value;
	}

	private static void writeInt(final int value, final byte[] out, final int offset) {
		out[offset] = (byte) (value >>> 24);
		out[offset + 1] = (byte) (value >>> 16);
		out[offset + 2] = (byte) (value >>> 8);
		out[offset + 3] = (byte) value;
	}
	
	static void readKey(final byte[] keyBytes, final int k[]) {
		for (int i = 0; i < 4; i++) {
			k[i] = readInt(keyBytes, i * 4);
		}
	}

	static void decrypt(byte[] txtBytes, int k[]) {
		final int DELTA = 0x9e3779b9;
		int j, e, z, p;
		int y, sum;
		int q;

		// Only whole words are processed, so bytes past the last multiple of four are left
		// unchanged.
		int n = txtBytes.length >>> 2;
		// The round count shrinks as the block grows: 2 words give 6 + 26 = 32 rounds, and 20
		// words give 8. An array under 4 bytes makes n zero, and the division throws
		// ArithmeticException.
		q = 6 + 52 / n;
		sum = q * DELTA;
		final int v[] = new int[n];
		for (j = 0; j < v.length; j++) {
			v[j] = readInt(txtBytes, j * 4);
		}
		y = v[0];
		while (q > 0) {
			e = (sum >>> 2) & 3;
			for (p = n - 1; p > 0; p--) {
				z = v[p - 1];
				v[p] -= (((z  ^ k[p & 3 ^ e]) + (y ^ sum)) ^ ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)));
				y = v[p];
			}
			z = v[n - 1];
			// The loop leaves p at 0, so the key word here is chosen by e alone.
			v[0] -= (((z  ^ k[p & 3 ^ e]) + (y ^ sum)) ^ ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)));
			y = v[0];
			sum -= DELTA;
			q--;
		}
		for (j = 0; j < n; j++) {
			writeInt(v[j], txtBytes, j * 4);
		}
	}

}
