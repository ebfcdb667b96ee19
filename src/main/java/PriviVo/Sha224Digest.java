package PriviVo;

/**
 * SHA-224 digest, computed like SHA-256 with its own initial state.
 */
public class Sha224Digest
        extends Sha256Digest {
    public Sha224Digest() {
        // Set before reset() so the SHA-224 length is in place. A failing reset is ignored.
        digestLength = 224;
        try {
            reset();
        } catch (Exception e) {}
    }
    /**
     * Creates a copy of this object.
     * @return the clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A fresh instance with the state copied over, so the clone hashes independently.
        Sha224Digest newObject = new Sha224Digest();
        copyTo(newObject);
        return newObject;
    }

    /**
     * Resets the object to its just created state.
     */
    @Override
    public void reset() throws ProtocolException {
        // The base reset runs first; these SHA-224 initial values then replace the SHA-256 ones.
        super.reset();
        state[0] = 0xC1059ED8;
        state[1] = 0x367CD507;
        state[2] = 0x3070DD17;
        state[3] = 0xF70E5939;
        state[4] = 0xFFC00B31;
        state[5] = 0x68581511;
        state[6] = 0x64F98FA7;
        state[7] = 0xBEFA4FA4;
    }
}
