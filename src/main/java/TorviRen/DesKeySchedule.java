package TorviRen;

/**
 * The DES key schedule: the 16 round keys of 48 bits from 8 key bytes (parity bits ignored),
 * each kept as two 24-bit halves, so a schedule is 32 ints.
 */
final class DesKeySchedule {
	private DesKeySchedule() {
	}

	static void build(byte[] key, int offset, int[] schedule) {
		long k = 0L;
		for (int i = 0; i < 8; i++) {
			k = (k << 8) | (key[offset + i] & 0xFFL);
		}
		long cd = DesTables.permute(k, 64, DesTables.PC1);
		int c = (int) (cd >>> 28) & 0x0FFFFFFF;
		int d = (int) cd & 0x0FFFFFFF;
		for (int round = 0; round < 16; round++) {
			int s = DesTables.SHIFTS[round];
			c = ((c << s) | (c >>> (28 - s))) & 0x0FFFFFFF;
			d = ((d << s) | (d >>> (28 - s))) & 0x0FFFFFFF;
			long subkey = DesTables.permute(((long) c << 28) | d, 56, DesTables.PC2);
			schedule[2 * round] = (int) (subkey >>> 24) & 0xFFFFFF;
			schedule[2 * round + 1] = (int) subkey & 0xFFFFFF;
		}
	}
}
