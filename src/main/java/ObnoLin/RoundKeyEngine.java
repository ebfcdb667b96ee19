package ObnoLin;

import TorviRen.CastCore;

/**
 * CAST-128 (RFC 2144) on 8-byte blocks in place, keyed by 16 masking keys and 16 rotation keys
 * (one byte each). Key setup and encryption are TorviRen's CastCore; decryption runs the rounds
 * backwards over the same substitution boxes.
 */
class RoundKeyEngine {

    /**
     * Fills the masking and rotation keys from key and returns the round count (12 for keys of 80
     * bits or less, 16 otherwise).
     */
    static int setupKey(byte[] key, int[] masking, byte[] rotation) {
        int[] rot = new int[16];
        int rounds = CastCore.expandKey(key, masking, rot);
        for (int i = 0; i < 16; i++)
            rotation[i] = (byte) rot[i];
        return rounds;
    }

    static void encryptBlock(byte[] block, int[] masking, byte[] rotation, int rounds) {
        int[] rot = new int[16];
        for (int i = 0; i < 16; i++)
            rot[i] = rotation[i] & 0x1F;
        CastCore.transformBlock(block, masking, rot, rounds);
    }

    static void decryptBlock(byte[] block, int[] masking, byte[] rotation, int rounds) {
        int l = (block[0] & 0xFF) << 24 | (block[1] & 0xFF) << 16 | (block[2] & 0xFF) << 8 | (block[3] & 0xFF);
        int r = (block[4] & 0xFF) << 24 | (block[5] & 0xFF) << 16 | (block[6] & 0xFF) << 8 | (block[7] & 0xFF);
        for (int i = rounds - 1; i >= 0; i--) {
            int t = l ^ f(i, r, masking[i], rotation[i] & 0x1F);
            l = r;
            r = t;
        }
        for (int i = 0; i < 4; i++) {
            block[i] = (byte) (r >>> (24 - 8 * i));
            block[4 + i] = (byte) (l >>> (24 - 8 * i));
        }
    }

    /** The round function of RFC 2144: three types, by round number. */
    private static int f(int round, int d, int km, int kr) {
        int type = round % 3;
        int i = type == 0 ? Integer.rotateLeft(km + d, kr)
            : type == 1 ? Integer.rotateLeft(km ^ d, kr) : Integer.rotateLeft(km - d, kr);
        int a = CastCore.S1[i >>> 24], b = CastCore.S2[(i >>> 16) & 0xFF];
        int c = CastCore.S3[(i >>> 8) & 0xFF], e = CastCore.S4[i & 0xFF];
        return type == 0 ? ((a ^ b) - c) + e : type == 1 ? ((a - b) + c) ^ e : ((a + b) ^ c) - e;
    }
}
