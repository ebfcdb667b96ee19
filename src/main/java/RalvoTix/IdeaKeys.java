package RalvoTix;

import java.math.BigInteger;

/**
 * IDEA: the 52 16-bit subkeys of a 128-bit key for encryption and for decryption, and the cipher
 * on one 8-byte block in place. Multiplication is modulo 65537, with 0 standing for 65536.
 */
class IdeaKeys {

  static void expandEncryptionKey(byte[] key, short[] subkeys) {
    byte[] k = new byte[16];
    System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
    long hi = 0, lo = 0;
    for (int i = 0; i < 8; i++) {
      hi = (hi << 8) | (k[i] & 0xFF);
      lo = (lo << 8) | (k[8 + i] & 0xFF);
    }
    for (int i = 0; i < 52; i++) {
      int w = i % 8;
      if (i > 0 && w == 0) {
        // the 128-bit key turns 25 bits to the left for each group of eight subkeys
        long h = (hi << 25) | (lo >>> 39);
        lo = (lo << 25) | (hi >>> 39);
        hi = h;
      }
      subkeys[i] = (short) (w < 4 ? hi >>> (48 - 16 * w) : lo >>> (48 - 16 * (w - 4)));
    }
  }

  static void expandDecryptionKey(byte[] key, short[] subkeys) {
    short[] e = new short[52];
    expandEncryptionKey(key, e);
    for (int r = 0; r <= 8; r++) {
      int d = 6 * r;
      int s = 48 - 6 * r;
      subkeys[d] = (short) inverse(e[s] & 0xFFFF);
      // the additive keys swap places in the middle rounds, as the rounds swap the middle words
      boolean outer = r == 0 || r == 8;
      subkeys[d + 1] = (short) -e[s + (outer ? 1 : 2)];
      subkeys[d + 2] = (short) -e[s + (outer ? 2 : 1)];
      subkeys[d + 3] = (short) inverse(e[s + 3] & 0xFFFF);
      if (r < 8) {
        subkeys[d + 4] = e[s - 2];
        subkeys[d + 5] = e[s - 1];
      }
    }
  }

  /**
   * Eight rounds and the output transformation over block, with either set of subkeys.
   */
  static void crypt(byte[] block, short[] subkeys) {
    int x1 = word(block, 0), x2 = word(block, 2), x3 = word(block, 4), x4 = word(block, 6);
    int k = 0;
    for (int round = 0; round < 8; round++) {
      x1 = mul(x1, subkeys[k++] & 0xFFFF);
      x2 = (x2 + (subkeys[k++] & 0xFFFF)) & 0xFFFF;
      x3 = (x3 + (subkeys[k++] & 0xFFFF)) & 0xFFFF;
      x4 = mul(x4, subkeys[k++] & 0xFFFF);
      int t2 = mul(x1 ^ x3, subkeys[k++] & 0xFFFF);
      int t1 = mul((t2 + (x2 ^ x4)) & 0xFFFF, subkeys[k++] & 0xFFFF);
      t2 = (t1 + t2) & 0xFFFF;
      x1 ^= t1;
      x4 ^= t2;
      t2 ^= x2;
      x2 = x3 ^ t1;
      x3 = t2;
    }
    int y1 = mul(x1, subkeys[k++] & 0xFFFF);
    int y2 = (x3 + (subkeys[k++] & 0xFFFF)) & 0xFFFF;
    int y3 = (x2 + (subkeys[k++] & 0xFFFF)) & 0xFFFF;
    int y4 = mul(x4, subkeys[k] & 0xFFFF);
    putWord(block, 0, y1);
    putWord(block, 2, y2);
    putWord(block, 4, y3);
    putWord(block, 6, y4);
  }

  private static int word(byte[] b, int i) {
    return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
  }

  private static void putWord(byte[] b, int i, int w) {
    b[i] = (byte) (w >>> 8);
    b[i + 1] = (byte) w;
  }

  private static int mul(int a, int b) {
    if (a == 0)
      return (0x10001 - b) & 0xFFFF;
    if (b == 0)
      return (0x10001 - a) & 0xFFFF;
    long p = (long) a * b;
    int low = (int) (p & 0xFFFF), high = (int) (p >>> 16);
    return (low - high + (low < high ? 0x10001 : 0)) & 0xFFFF;
  }

  private static int inverse(int x) {
    // 0 (65536) and 1 are their own inverses
    if (x <= 1)
      return x;
    return BigInteger.valueOf(x).modInverse(BigInteger.valueOf(0x10001)).intValue();
  }
}
