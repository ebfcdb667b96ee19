/*
 * Runs DES's 16 Feistel rounds over a two-word block in place. Decryption takes the same path with
 * the round keys in reverse order, and the only shared state is the static FP table.
 */
package TorviRen;

/**
 * DES on a block held as two little-endian words (bytes 0-3 and 4-7, as WordPacker packs them),
 * keyed by a DesKeySchedule.
 */
class DesRounds {
	public void encrypt(int[] words, int[] schedule) {
		run(words, schedule, false);
	}

	public void decrypt(int[] words, int[] schedule) {
		run(words, schedule, true);
	}

	/** The final permutation, the inverse of IP. */
	private static final int[] FP = new int[64];

	static {
		for (int i = 0; i < 64; i++) {
			// IP[i] names the source bit of output bit i, so writing i + 1 at that source position
			// inverts the permutation.
			FP[DesTables.IP[i] - 1] = i + 1;
		}
	}

	private static void run(int[] words, int[] schedule, boolean decrypt) {
		// Reversing the bytes turns the two little-endian words into one big-endian 64-bit block.
		long block = ((long) Integer.reverseBytes(words[0]) << 32) | (Integer.reverseBytes(words[1]) & 0xFFFFFFFFL);
		long lr = DesTables.permute(block, 64, DesTables.IP);
		int l = (int) (lr >>> 32);
		int r = (int) lr;
		for (int i = 0; i < 16; i++) {
			int round = decrypt ? 15 - i : i;
			long subkey = ((long) schedule[2 * round] << 24) | (schedule[2 * round + 1] & 0xFFFFFFL);
			int next = l ^ f(r, subkey);
			l = r;
			r = next;
		}
		// The halves are swapped once more here, which undoes the last round's exchange.
		long preOutput = ((long) r << 32) | (l & 0xFFFFFFFFL);
		long out = DesTables.permute(preOutput, 64, FP);
		words[0] = Integer.reverseBytes((int) (out >>> 32));
		words[1] = Integer.reverseBytes((int) out);
	}

	private static int f(int r, long subkey) {
		long x = DesTables.permute(r & 0xFFFFFFFFL, 32, DesTables.E) ^ subkey;
		int s = 0;
		for (int box = 0; box < 8; box++) {
			int six = (int) (x >>> (42 - 6 * box)) & 0x3F;
			// The outer bits pick the row and the middle four bits the column: 100101 gives row 3,
			// column 2.
			int row = ((six & 0x20) >>> 4) | (six & 1);
			int col = (six >>> 1) & 0xF;
			s = (s << 4) | DesTables.S[box][row * 16 + col];
		}
		return (int) DesTables.permute(s & 0xFFFFFFFFL, 32, DesTables.P);
	}
}
