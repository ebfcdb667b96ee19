/*
 * Packs an 8-byte block into two big-endian ints, runs a chosen number of add-shift-xor rounds
 * keyed by a four-word schedule, and writes the two ints back. With zero iterations the block
 * comes out unchanged.
 */
package TorviRen;

/**
 * TEA-family block transforms on 8-byte blocks with a 128-bit key.
 */
public class XteaCipher extends CipherCore {
	
	private static int readInt(byte[] block, int offset) {
		// Each byte is masked after widening so that sign extension from negative bytes cannot
		// spill into other bits.
		return   ((int) block[offset] << 24  & ~0xFFFFFF)
					 | (((int) block[offset+1] << 16)  & 0xFF0000)
					 | (((int) block[offset+2] << 8)  & 0xFF00)
					 | ((int) block[offset+3]) & 0xFF;
	}
	
	private static void writeInt(int value, byte[] block, int offset) {
		block[offset] = (byte) (value >>> 24);
		block[offset+1] = (byte) (value >>> 16);
		block[offset+2] = (byte) (value >>> 8);
		block[offset+3] = (byte) (value);
	}
	
	static void readKey(byte[] key, int[] schedule) {
		for (int i = 0; i < 4; i++) {
			// Reads key bytes 0 to 15 as four big-endian words, so the key must hold at least 16
			// bytes.
			schedule[i] = readInt(key, i * 4);
		}
	}
 
	static void processBlock(byte[] block, int[] schedule, int iterations, int mode) {
		int v0 = readInt(block, 0);
		int v1 = readInt(block, 4);
		
		if (mode == 0) {
			int sum = 0;
			
			// Mode 0 mixes as (v << 4) ^ ((v >>> 5) + v), unlike the other mode.
			for (int i = 0; i < iterations; i++) {
				// The first half-round picks its key word with sum & 3 before sum changes. The
				// second half-round uses bits 11 and 12 of the updated sum.
				v0 += v1 << 4 ^ (v1 >>> 5) + v1 ^ schedule[sum & 3] + sum;
				// In 32-bit int arithmetic this equals adding 2654435769, and any overflow wraps
				// silently.
				sum -= 1640531527;
				v1 += v0 << 4 ^ (v0 >>> 5) + v0 ^ schedule[sum >>> 11 & 3] + sum;
			};
		} else {
		  int sum = 0;
		  
      for (int i = 0; i < iterations; i++) {
        v0 += ((v1 << 4 ^ v1 >>> 5) + v1) ^ sum + schedule[sum & 3];
        sum -= 1640531527;
        v1 += ((v0 << 4 ^ v0 >>> 5) + v0) ^ (sum + schedule[sum >>> 11 & 3]);
      };
		}

	  writeInt(v0, block, 0);
	  writeInt(v1, block, 4);
 }

  
  
}
