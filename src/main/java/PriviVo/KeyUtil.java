package PriviVo;

/**
 * XTEA: the 128-bit key as four round-key words, and the forward transform of one 8-byte block in
 * place.
 */
class KeyUtil {
    private static final int DELTA = 0x9E3779B9;

    static void expandKey(byte[] key, int[] roundKeys) {
        for (int i = 0; i < 4; i++) {
            roundKeys[i] = StringUtil.readInt(key, i * 4);
        }
    }

    static void applyKey(byte[] block, int[] roundKeys) {
        int v0 = StringUtil.readInt(block, 0);
        int v1 = StringUtil.readInt(block, 4);
        int sum = 0;
        for (int i = 0; i < 32; i++) {
            v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + roundKeys[sum & 3]);
            sum += DELTA;
            v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + roundKeys[(sum >>> 11) & 3]);
        }
        StringUtil.writeUInt(v0 & 0xffffffffL, block, 0, 4);
        StringUtil.writeUInt(v1 & 0xffffffffL, block, 4, 4);
    }
}
