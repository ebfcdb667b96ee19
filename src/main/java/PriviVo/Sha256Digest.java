package PriviVo;

/**
 * SHA-256 (FIPS 180-4) with its state open to subclasses, so SHA-224 can set its own initial
 * values; the output is cut to digestLength bits.
 */
public class Sha256Digest extends HashAlgorithm implements Cloneable {
    private static final int[] K = {
        0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
        0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
        0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
        0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
        0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
        0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
        0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
        0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

    protected int[] state = new int[8];
    private byte[] block = new byte[64];
    private int blockFill = 0;
    private long totalBytes = 0;

    public Sha256Digest() {
        digestLength = 256;
        reset0();
    }

    private void reset0() {
        state[0] = 0x6a09e667;
        state[1] = 0xbb67ae85;
        state[2] = 0x3c6ef372;
        state[3] = 0xa54ff53a;
        state[4] = 0x510e527f;
        state[5] = 0x9b05688c;
        state[6] = 0x1f83d9ab;
        state[7] = 0x5be0cd19;
        blockFill = 0;
        totalBytes = 0;
    }

    public void reset() throws ProtocolException {
        reset0();
    }

    /**
     * Copies the running state into another digest.
     */
    protected void copyTo(Sha256Digest other) {
        System.arraycopy(state, 0, other.state, 0, 8);
        System.arraycopy(block, 0, other.block, 0, 64);
        other.blockFill = blockFill;
        other.totalBytes = totalBytes;
        other.digestLength = digestLength;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Sha256Digest copy = new Sha256Digest();
        copyTo(copy);
        return copy;
    }

    protected void update(byte[] data, int offset, int length) {
        totalBytes += length;
        while (length > 0) {
            int n = Math.min(length, 64 - blockFill);
            System.arraycopy(data, offset, block, blockFill, n);
            blockFill += n;
            offset += n;
            length -= n;
            if (blockFill == 64) {
                compress(block);
                blockFill = 0;
            }
        }
    }

    protected byte[] computeDigest() {
        long bits = totalBytes * 8;
        byte[] pad = new byte[((blockFill < 56) ? 56 : 120) - blockFill + 8];
        pad[0] = (byte) 0x80;
        StringUtil.writeUInt(bits, pad, pad.length - 8, 8);
        long saved = totalBytes;
        update(pad, 0, pad.length);
        totalBytes = saved;
        byte[] out = new byte[digestLength / 8];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (state[i / 4] >>> (24 - 8 * (i % 4)));
        }
        return out;
    }

    private void compress(byte[] b) {
        int[] w = new int[64];
        for (int i = 0; i < 16; i++) {
            w[i] = StringUtil.readInt(b, i * 4);
        }
        for (int i = 16; i < 64; i++) {
            int s0 = Integer.rotateRight(w[i - 15], 7) ^ Integer.rotateRight(w[i - 15], 18) ^ (w[i - 15] >>> 3);
            int s1 = Integer.rotateRight(w[i - 2], 17) ^ Integer.rotateRight(w[i - 2], 19) ^ (w[i - 2] >>> 10);
            w[i] = w[i - 16] + s0 + w[i - 7] + s1;
        }
        int a = state[0], bb = state[1], c = state[2], d = state[3], e = state[4], f = state[5], g = state[6], h = state[7];
        for (int i = 0; i < 64; i++) {
            int s1 = Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25);
            int ch = (e & f) ^ (~e & g);
            int t1 = h + s1 + ch + K[i] + w[i];
            int s0 = Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22);
            int maj = (a & bb) ^ (a & c) ^ (bb & c);
            int t2 = s0 + maj;
            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = bb;
            bb = a;
            a = t1 + t2;
        }
        state[0] += a;
        state[1] += bb;
        state[2] += c;
        state[3] += d;
        state[4] += e;
        state[5] += f;
        state[6] += g;
        state[7] += h;
    }
}
