package PriviVo;

import java.util.Arrays;

/**
 * SHA-256 (FIPS 180-4) with its state open to subclasses, so SHA-224 can set its own initial
 * values; the output is cut to digestLength bits. The rounds are those of TorviRen.SHA256Base.
 */
public class Sha256Digest extends HashAlgorithm implements Cloneable {
    private final Rounds rounds = new Rounds();
    protected int[] state = rounds.state();

    public Sha256Digest() {
        digestLength = 256;
    }

    public void reset() throws ProtocolException {
        rounds.initState();
    }

    /**
     * Copies the running state into another digest.
     */
    protected void copyTo(Sha256Digest other) {
        rounds.copyInto(other.rounds);
        other.digestLength = digestLength;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Sha256Digest copy = new Sha256Digest();
        copyTo(copy);
        return copy;
    }

    protected void update(byte[] data, int offset, int length) {
        rounds.take(data, offset, length);
    }

    protected byte[] computeDigest() {
        return Arrays.copyOf(rounds.end(), digestLength / 8);
    }

    /**
     * SHA256Base with the members this digest drives opened to it.
     */
    private static final class Rounds extends TorviRen.SHA256Base {
        int[] state() {
            return state;
        }

        void copyInto(Rounds target) {
            copyTo(target);
        }

        void take(byte[] data, int offset, int length) {
            absorb(data, offset, length);
        }

        byte[] end() {
            return squeeze();
        }
    }
}
