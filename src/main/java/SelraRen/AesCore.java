/*
 * Implements the AES block cipher on 32-bit big-endian words, using lookup tables built once in
 * the static initializer. expandKey fills a forward round-key schedule from a 16-, 24- or 32-byte
 * key, derives a reversed schedule for the inverse cipher from it, and returns the round count.
 * encryptBlock and decryptBlock then transform one 16-byte block in place, using the matching
 * schedule and that count. The tables are private and written only during class initialization,
 * and the block methods keep no state between calls.
 */
package SelraRen;

public class AesCore extends CipherPrimitive
{
	private static int sBox[] = new int[256];
	/**
	 * Each encT0 entry packs one MixColumns column for an S-box output, and encT1 to encT3 are
	 * byte rotations of it. One lookup per state byte therefore covers SubBytes, ShiftRows and
	 * MixColumns together.
	 */
	private static int encT0[] = new int[256], encT1[] = new int[256];
	private static int encT2[] = new int[256], encT3[] = new int[256];
	private static int invSBox[] = new int[256];
	/**
	 * The inverse-cipher counterparts of the encT tables, built on the inverse S-box and the
	 * InvMixColumns coefficients.
	 */
	private static int decT0[] = new int[256], decT1[] = new int[256];
	private static int decT2[] = new int[256], decT3[] = new int[256];
	/**
	 * Round constants sit in the top byte of a word, one per expansion step. Ten suffice: a
	 * 128-bit key uses all ten, a 192-bit key eight and a 256-bit key seven.
	 */
	private static int rcon[] = new int[10];
	/**
	 * These tables apply InvMixColumns to a single byte, and expandKey uses them to build the
	 * decryption round keys.
	 */
	private static int decKeyT0[] = new int[256];
	private static int decKeyT1[] = new int[256];
	private static int decKeyT2[] = new int[256];
	private static int decKeyT3[] = new int[256];

	static
	{
		// exponent and logarithm tables of GF(2^8) with generator 3
		int exp[] = new int[256], log[] = new int[256], x = 1;

		// Multiplying by 3 is x ^ 2x. After 255 steps x returns to 1, so the last pass sets
		// exp[255] = 1 and overwrites log[1] with 255; both the % 255 in gfMul and the 255 -
		// log[i] below still give correct results with that value.
		for(int i = 0; i < 256; i++)
		{
			exp[i] = x;
			log[x] = i;
			x ^= xtime(x);
		}

		int c = 1;

		// Starting at 1 and doubling gives 01, 02, ... 80; xtime(0x80) then wraps to 0x1B, and the
		// step after that gives 0x36.
		for(int i = 0; i < 10; i++)
		{
			rcon[i] = c << 24;
			c = xtime(c);
		}

		// Zero has no multiplicative inverse, so its entries are set directly instead of going
		// through the log tables.
		sBox[0] = 0x63;
		invSBox[0x63] = 0;

		for(int i = 1; i < 256; ++i)
		{
			// exp[255 - log[i]] is the inverse of i, and XORing it with four rotated copies of
			// itself and 0x63 forms the AES affine map. For i = 1: q = 1, the rotations give 2, 4,
			// 8 and 16, and 1^2^4^8^16^0x63 = 0x7C.
			int q = exp[255 - log[i]], y = q;
			int sbyte = q ^ (y = (y << 1 | y >>> 7) & 0xFF) ^ (y = (y << 1 | y >>> 7) & 0xFF) ^
				(y = (y << 1 | y >>> 7) & 0xFF) ^ (y = (y << 1 | y >>> 7) & 0xFF) ^ 0x63;
			sBox[i] = sbyte;
			invSBox[sbyte] = i;
		}

		for(int i = 0; i < 256; ++i)
		{
			int sb = sBox[i], sb2 = xtime(sb);

			// From high byte to low the entry holds 2s, s, s and 3s, where the low byte sb2 ^ sb
			// is 3 times s.
			encT0[i] = sb2 ^ sb ^ (sb << 8) ^ (sb << 16) ^ (sb2 << 24);
			// rotateWord turns the word right by one byte, so encT1 to encT3 give the same column
			// for a byte in each of the other three rows.
			encT1[i] = rotateWord(encT0[i]);
			encT2[i] = rotateWord(encT1[i]);
			encT3[i] = rotateWord(encT2[i]);

			int ib = invSBox[i];

			// From high byte to low the entry holds 14, 9, 13 and 11 times the inverse S-box
			// value, which is a column of InvMixColumns.
			decT0[i] = gfMul(11, ib, exp, log) ^ gfMul(13, ib, exp, log) << 8 ^ gfMul(9, ib, exp, log) << 16 ^ gfMul(14, ib, exp, log) << 24;
			decT1[i] = rotateWord(decT0[i]);
			decT2[i] = rotateWord(decT1[i]);
			decT3[i] = rotateWord(decT2[i]);
		}

		// inverse MixColumns tables used to turn round keys into decryption round keys
		for(int i = 0; i < 256; ++i)
		{
			// Since invSBox[sBox[i]] is i, each entry here is InvMixColumns of the plain byte i,
			// with no S-box step left in it.
			decKeyT0[i] = decT0[sBox[i]];
			decKeyT1[i] = decT1[sBox[i]];
			decKeyT2[i] = decT2[sBox[i]];
			decKeyT3[i] = decT3[sBox[i]];
		}
	}

	private static int rotateWord(int i)
	{
		// Rotates right by 8 bits, so 0x11223344 becomes 0x44112233.
		return ((i << 24) | (i >>> 8));
	}

	private static int xtime(int i)
	{
		// Multiplies by 2 in GF(2^8), reducing by 0x1B when the top bit shifts out: 0x57 gives
		// 0xAE and 0x80 gives 0x1B.
		return (((i & 0x80) != 0 ? 0x1B : 0)) ^ ((i << 1) & 0xFF);
	}

	private static int gfMul(int a, int b, int[] exp, int[] log)
	{
		// Zero has no logarithm, so any product with zero is returned first; otherwise the two
		// logs add modulo 255.
		if(a == 0 || b == 0)
			return 0;

		return exp[(log[a] + log[b]) % 255];
	}

	private static int readWord(byte[] bytes, int off)
	{
		// Reads big-endian; each mask strips the sign extension that a negative byte brings into
		// the int.
		return ((bytes[off] << 24) & 0xFF000000)
			| ((bytes[off + 1] << 16) & 0x00FF0000)
			| ((bytes[off + 2] << 8) & 0x0000FF00)
			| (bytes[off + 3] & 0x000000FF);
	}

	public static int expandKey(byte[] key, int[] encKey, int[] decKey)
	{
		// key.length sets both the word count Nk and the round count: 16 bytes give 4 words and 10
		// rounds, 24 bytes give 6 and 12, and 32 bytes give 8 and 14.
		int n = key.length; int Nk = n / 4;

		int nrounds;
		switch(n*8)
		{
			case 128: nrounds = 10; break;
			case 192: nrounds = 12; break;
			case 256: nrounds = 14; break;
			default: {
						 nrounds = 10;
						 break;
					 }
		}

		int j, i;

		for(i = 0, j = 0; i < Nk; i++, j += 4)
			encKey[i] = readWord(key, j);

		int rcon_idx;
		int m;

		switch(n*8)
		{
			case 128:
				rcon_idx = 0;
				m = 0;

				// Each pass derives one 4-word round key from the one before. The S-box lookups
				// read the previous word starting from its second byte, so RotWord and SubWord
				// happen in a single expression before rcon is added.
				for(int ii = 0; ii < 10; ++ii, m += 4)
				{
					encKey[m + 4] = encKey[m + 0] ^ rcon[rcon_idx++];
					encKey[m + 4] ^= (sBox[(encKey[m + 3] >>> 16) & 0xFF] << 24) ^ (sBox[(encKey[m + 3] >>> 8) & 0xFF] << 16) ^ (sBox[encKey[m + 3] & 0xFF] << 8) ^ sBox[(encKey[m + 3] >>> 24) & 0xFF];

					encKey[m + 5] = encKey[m + 1] ^ encKey[m + 4];
					encKey[m + 6] = encKey[m + 2] ^ encKey[m + 5];
					encKey[m + 7] = encKey[m + 3] ^ encKey[m + 6];
				}
				break;

			case 192:
				rcon_idx = 0;
				m = 0;

				// Eight 6-word passes write words up to index 53, past the 52 words that 12 rounds
				// read; words 52 and 53 are never used.
				for(int ii = 0; ii < 8; ++ii, m += 6)
				{
					encKey[m + 6] = encKey[m + 0] ^ rcon[rcon_idx++];
					encKey[m + 6] ^= (sBox[(encKey[m + 5] >>> 16) & 0xFF] << 24) ^ (sBox[(encKey[m + 5] >>> 8) & 0xFF] << 16) ^ (sBox[encKey[m + 5] & 0xFF] << 8) ^ sBox[(encKey[m + 5] >>> 24) & 0xFF];

					encKey[m + 7] = encKey[m + 1] ^ encKey[m + 6];
					encKey[m + 8] = encKey[m + 2] ^ encKey[m + 7];
					encKey[m + 9] = encKey[m + 3] ^ encKey[m + 8];
					encKey[m + 10] = encKey[m + 4] ^ encKey[m + 9];
					encKey[m + 11] = encKey[m + 5] ^ encKey[m + 10];
				}
				break;

			case 256:
				rcon_idx = 0;
				m = 0;

				// Seven 8-word passes write through index 63, so encKey must hold 64 words even
				// though 14 rounds read only 60.
				for(int ii = 0; ii < 7; ++ii, m += 8)
				{
					encKey[m + 8] = encKey[m + 0] ^ rcon[rcon_idx++];
					encKey[m + 8] ^= (sBox[(encKey[m + 7] >>> 16) & 0xFF] << 24) ^ (sBox[(encKey[m + 7] >>> 8) & 0xFF] << 16) ^ (sBox[encKey[m + 7] & 0xFF] << 8) ^ sBox[(encKey[m + 7] >>> 24) & 0xFF];

					encKey[m + 9] = encKey[m + 1] ^ encKey[m + 8];
					encKey[m + 10] = encKey[m + 2] ^ encKey[m + 9];
					encKey[m + 11] = encKey[m + 3] ^ encKey[m + 10];

					// The 256-bit schedule adds a SubWord step, with no rotation and no rcon, for
					// the fifth word of each group.
					encKey[m + 12] = encKey[m + 4] ^ ((sBox[(encKey[m + 11] >>> 24) & 0xFF] << 24) ^ (sBox[(encKey[m + 11] >>> 16) & 0xFF] << 16) ^ (sBox[(encKey[m + 11] >>> 8) & 0xFF] << 8) ^ sBox[encKey[m + 11] & 0xFF]);

					encKey[m + 13] = encKey[m + 5] ^ encKey[m + 12];
					encKey[m + 14] = encKey[m + 6] ^ encKey[m + 13];
					encKey[m + 15] = encKey[m + 7] ^ encKey[m + 14];
				}
				break;

			default:
				m = 0;
				break;
		}

		// decryption schedule: round keys in reverse order, inner ones passed through inverse MixColumns
		int k = 0, t = m;

		decKey[k++] = encKey[t++]; decKey[k++] = encKey[t++];
		decKey[k++] = encKey[t++]; decKey[k++] = encKey[t++];

		for(int ii = 1; ii < nrounds; ++ii)
		{
			// t sits four words past the key just copied, so stepping back 8 reaches the round key
			// before it.
			t = t - 8;
			// Inner round keys pass through InvMixColumns, so that decryptBlock can add each one
			// right after its table lookups, in the same order that encryption uses.
			decKey[k++] = decKeyT0[encKey[t] >>> 24 & 0xFF] ^
				decKeyT1[encKey[t] >>> 16 & 0xFF] ^
				decKeyT2[encKey[t] >>> 8 & 0xFF] ^
				decKeyT3[encKey[t] & 0xFF];

			t++;

			decKey[k++] = decKeyT0[encKey[t] >>> 24 & 0xFF] ^
				decKeyT1[encKey[t] >>> 16 & 0xFF] ^
				decKeyT2[encKey[t] >>> 8 & 0xFF] ^
				decKeyT3[encKey[t] & 0xFF];

			t++;

			decKey[k++] = decKeyT0[encKey[t] >>> 24 & 0xFF] ^
				decKeyT1[encKey[t] >>> 16 & 0xFF] ^
				decKeyT2[encKey[t] >>> 8 & 0xFF] ^
				decKeyT3[encKey[t] & 0xFF];

			t++;

			decKey[k++] = decKeyT0[encKey[t] >>> 24 & 0xFF] ^
				decKeyT1[encKey[t] >>> 16 & 0xFF] ^
				decKeyT2[encKey[t] >>> 8 & 0xFF] ^
				decKeyT3[encKey[t] & 0xFF];

			t++;
		}

		// After the loop, t - 8 lands on word 0, so the original key words close the schedule
		// unchanged.
		t = t - 8;
		decKey[k++] = encKey[t++]; decKey[k++] = encKey[t++];
		decKey[k++] = encKey[t++]; decKey[k++] = encKey[t++];

		// decKey now holds 4 * (nrounds + 1) words.
		return nrounds;
	}

	/**
	 * Encrypts the first 16 bytes of block in place. encKey must come from expandKey, and nrounds
	 * must be the value it returned, because the method reads 4 * (nrounds + 1) key words.
	 */
	public static void encryptBlock(byte[] block, int[] encKey, int nrounds)
	{
		int i = 0, p = 0;

		// This is the initial AddRoundKey: each state word is four input bytes read big-endian and
		// XORed with one key word.
		int t0 = encKey[i++] ^ (((block[p++] << 24) & 0xFF000000)
			| ((block[p++] << 16) & 0x00FF0000)
			| ((block[p++] << 8) & 0x0000FF00)
			| (block[p++] & 0x000000FF));
		int t1 = encKey[i++] ^ (((block[p++] << 24) & 0xFF000000)
			| ((block[p++] << 16) & 0x00FF0000)
			| ((block[p++] << 8) & 0x0000FF00)
			| (block[p++] & 0x000000FF));
		int t2 = encKey[i++] ^ (((block[p++] << 24) & 0xFF000000)
			| ((block[p++] << 16) & 0x00FF0000)
			| ((block[p++] << 8) & 0x0000FF00)
			| (block[p++] & 0x000000FF));
		int t3 = encKey[i++] ^ (((block[p++] << 24) & 0xFF000000)
			| ((block[p++] << 16) & 0x00FF0000)
			| ((block[p++] << 8) & 0x0000FF00)
			| (block[p++] & 0x000000FF));

		int s0, s1, s2, s3, l = 1;

		// Runs nrounds - 1 full rounds. Each output word takes its four bytes diagonally from s0
		// to s3 (for t1 that is s1, s2, s3, s0), which performs ShiftRows, while the tables supply
		// SubBytes and MixColumns.
		while(l < nrounds)
		{
			s0 = t0; s1 = t1; s2 = t2; s3 = t3;

			t0 = encKey[i++];
			t0 ^= encT0[s0 >>> 24 & 0xFF] ^
				encT1[s1 >>> 16 & 0xFF] ^
				encT2[s2 >>> 8 & 0xFF] ^
				encT3[s3 & 0xFF];

			t1 = encKey[i++];
			t1 ^= encT0[s1 >>> 24 & 0xFF] ^
				encT1[s2 >>> 16 & 0xFF] ^
				encT2[s3 >>> 8 & 0xFF] ^
				encT3[s0 & 0xFF];

			t2 = encKey[i++];
			t2 ^= encT0[s2 >>> 24 & 0xFF] ^
				encT1[s3 >>> 16 & 0xFF] ^
				encT2[s0 >>> 8 & 0xFF] ^
				encT3[s1 & 0xFF];

			t3 = encKey[i++];
			t3 ^= encT0[s3 >>> 24 & 0xFF] ^
				encT1[s0 >>> 16 & 0xFF] ^
				encT2[s1 >>> 8 & 0xFF] ^
				encT3[s2 & 0xFF];

			l++;
		}

		// The last round has no MixColumns, so plain S-box bytes are shifted into place instead of
		// table words.
		s0 = t0; s1 = t1; s2 = t2; s3 = t3;
		t0 = encKey[i++];

		t0 ^= sBox[s0 >>> 24 & 0xFF] << 24 ^
			sBox[s1 >>> 16 & 0xFF] << 16 ^
			sBox[s2 >>> 8 & 0xFF] << 8 ^
			sBox[s3 & 0xFF];

		t1 = encKey[i++];
		t1 ^= sBox[s1 >>> 24 & 0xFF] << 24 ^
			sBox[s2 >>> 16 & 0xFF] << 16 ^
			sBox[s3 >>> 8 & 0xFF] << 8 ^
			sBox[s0 & 0xFF];

		t2 = encKey[i++];
		t2 ^= sBox[s2 >>> 24 & 0xFF] << 24 ^
			sBox[s3 >>> 16 & 0xFF] << 16 ^
			sBox[s0 >>> 8 & 0xFF] << 8 ^
			sBox[s1 & 0xFF];

		t3 = encKey[i++];
		t3 ^= sBox[s3 >>> 24 & 0xFF] << 24 ^
			sBox[s0 >>> 16 & 0xFF] << 16 ^
			sBox[s1 >>> 8 & 0xFF] << 8 ^
			sBox[s2 & 0xFF];

		p = 0;
		// Writes the state back over the input bytes in big-endian order.
		block[p++] = (byte)(t0 >>> 24); block[p++] = (byte)(t0 >>> 16);
		block[p++] = (byte)(t0 >>> 8); block[p++] = (byte)t0;
		block[p++] = (byte)(t1 >>> 24); block[p++] = (byte)(t1 >>> 16);
		block[p++] = (byte)(t1 >>> 8); block[p++] = (byte)t1;
		block[p++] = (byte)(t2 >>> 24); block[p++] = (byte)(t2 >>> 16);
		block[p++] = (byte)(t2 >>> 8); block[p++] = (byte)t2;
		block[p++] = (byte)(t3 >>> 24); block[p++] = (byte)(t3 >>> 16);
		block[p++] = (byte)(t3 >>> 8); block[p++] = (byte)t3;
	}

	/**
	 * Reverses encryptBlock, using the decKey schedule from expandKey, the same round count and
	 * the same in-place handling of the block.
	 */
	static void decryptBlock(byte[] block, int[] decKey, int nrounds)
	{
		int i = 0, p = 0;

		int t0 = decKey[i++] ^ ((block[p++] << 24 & 0xFF000000)
				| (block[p++] << 16 & 0x00FF0000)
				| (block[p++] << 8 & 0x0000FF00)
				| (block[p++] & 0x000000FF));
		int t1 = decKey[i++] ^ ((block[p++] << 24 & 0xFF000000)
				| (block[p++] << 16 & 0x00FF0000)
				| (block[p++] << 8 & 0x0000FF00)
				| (block[p++] & 0x000000FF));
		int t2 = decKey[i++] ^ ((block[p++] << 24 & 0xFF000000)
				| (block[p++] << 16 & 0x00FF0000)
				| (block[p++] << 8 & 0x0000FF00)
				| (block[p++] & 0x000000FF));
		int t3 = decKey[i++] ^ ((block[p++] << 24 & 0xFF000000)
				| (block[p++] << 16 & 0x00FF0000)
				| (block[p++] << 8 & 0x0000FF00)
				| (block[p++] & 0x000000FF));

		int s0, s1, s2, s3;

		int l = 1;

		while(l < nrounds)
		{
			s0 = t0; s1 = t1; s2 = t2; s3 = t3;

			t0 = decKey[i++];

			// Bytes are taken from s0, s3, s2 and s1, the opposite diagonal to the one encryption
			// uses, and this undoes ShiftRows.
			t0 ^= decT0[s0 >>> 24 & 0xFF] ^
				decT1[s3 >>> 16 & 0xFF] ^
				decT2[s2 >>> 8 & 0xFF] ^
				decT3[s1 & 0xFF];

			t1 = decKey[i++];

			t1 ^= decT0[s1 >>> 24 & 0xFF] ^
				decT1[s0 >>> 16 & 0xFF] ^
				decT2[s3 >>> 8 & 0xFF] ^
				decT3[s2 & 0xFF];

			t2 = decKey[i++];

			t2 ^= decT0[s2 >>> 24 & 0xFF] ^    decT1[s1 >>> 16 & 0xFF] ^    decT2[s0 >>> 8 & 0xFF] ^    decT3[s3 & 0xFF];

			t3 = decKey[i++];

			t3 ^= decT0[s3 >>> 24 & 0xFF] ^    decT1[s2 >>> 16 & 0xFF] ^    decT2[s1 >>> 8 & 0xFF] ^    decT3[s0 & 0xFF];
			l++;
		}

		s0 = t0; s1 = t1; s2 = t2; s3 = t3;

		t0 = decKey[i++];

		// The final round uses the inverse S-box only, with the same opposite diagonal.
		t0 ^= invSBox[s0 >>> 24 & 0xFF] << 24 ^
			invSBox[s3 >>> 16 & 0xFF] << 16 ^
			invSBox[s2 >>> 8 & 0xFF] << 8 ^
			invSBox[s1 & 0xFF];

		t1 = decKey[i++];
		t1 ^= invSBox[s1 >>> 24 & 0xFF] << 24 ^
			invSBox[s0 >>> 16 & 0xFF] << 16 ^
			invSBox[s3 >>> 8 & 0xFF] << 8 ^
			invSBox[s2 & 0xFF];

		t2 = decKey[i++];
		t2 ^= invSBox[s2 >>> 24 & 0xFF] << 24 ^
			invSBox[s1 >>> 16 & 0xFF] << 16 ^
			invSBox[s0 >>> 8 & 0xFF] << 8 ^
			invSBox[s3 & 0xFF];

		t3 = decKey[i++];
		t3 ^= invSBox[s3 >>> 24 & 0xFF] << 24 ^
			invSBox[s2 >>> 16 & 0xFF] << 16 ^
			invSBox[s1 >>> 8 & 0xFF] << 8 ^
			invSBox[s0 & 0xFF];

		p = 0;
		block[p++] = (byte)(t0 >>> 24); block[p++] = (byte)(t0 >>> 16);
		block[p++] = (byte)(t0 >>> 8); block[p++] = (byte)t0;
		block[p++] = (byte)(t1 >>> 24); block[p++] = (byte)(t1 >>> 16);
		block[p++] = (byte)(t1 >>> 8); block[p++] = (byte)t1;
		block[p++] = (byte)(t2 >>> 24); block[p++] = (byte)(t2 >>> 16);
		block[p++] = (byte)(t2 >>> 8); block[p++] = (byte)t2;
		block[p++] = (byte)(t3 >>> 24); block[p++] = (byte)(t3 >>> 16);
		block[p++] = (byte)(t3 >>> 8); block[p++] = (byte)t3;
	}
}
