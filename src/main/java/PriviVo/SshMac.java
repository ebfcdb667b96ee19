package PriviVo;

/**
 * A keyed MAC over the SSH packet stream.
 */
interface SshMac {
    void init(byte[] key) throws ProtocolException;

    void reset();

    void update(byte[] data) throws ProtocolException;

    /**
     * Adds size bytes to the MAC; the bytes are copied to outBytes unchanged.
     */
    void update(byte[] inBytes, int inOffset, int size, byte[] outBytes, int outOffset);

    /**
     * Adds the last bytes and computes the MAC, kept until the next reset.
     */
    void absorb(byte[] inBytes, int inOffset, int size);

    byte[] getMac();

    /** MAC length in bits. */
    int getMacBits();
}
