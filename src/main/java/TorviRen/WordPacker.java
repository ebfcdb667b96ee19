package TorviRen;

// Reads an 8-byte block as two little-endian words, runs it through DES encrypt,
// decrypt and encrypt with the three key schedules and writes it back.
public class WordPacker extends Aes128Spec {
	static void transformBlock(byte[] bytes, int[] schedule1, int[] schedule2, int[] schedule3) {
		int[] words = new int[2];
		int b = 0;

		// Each word is built little-endian: bytes 01 02 03 04 give 0x04030201. The masks undo sign
		// extension of negative bytes.
		for (int i = 0; i < 2; i++) {
			words[i] =
				(bytes[b++] & 0xFF)
					| (bytes[b++] << 8 & 0xFF00)
					| (bytes[b++] << 16 & 0xFF0000)
					| (bytes[b++] << 24 & 0xFF000000);
		}

		mixer.encrypt(words, schedule1);
		mixer.decrypt(words, schedule2);
		mixer.encrypt(words, schedule3);
		b = 0;

		for (int i = 0; i < 2; i++) {
			bytes[b++] = (byte) words[i];
			bytes[b++] = (byte) (words[i] >>> 8);
			bytes[b++] = (byte) (words[i] >>> 16);
			bytes[b++] = (byte) (words[i] >>> 24);
		}
	}
}
