/*
 * Subclasses supply reset, update and computeDigest. digestBytes and digestStream call them in the
 * order reset, update, compute and keep the result in digest. As an SshCipher it passes data
 * through unchanged while hashing it, and finish stores the digest for getDigest. createHash picks
 * the concrete digest by name.
 */
package PriviVo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract base class for hash algorithms such as SHA1 and MD5.
 *@see Sha1Digest
 *@see Md5Digest */
abstract class HashAlgorithm
        implements SshCipher {
    protected int    digestLength  = 0;
    protected byte[] digest        = new byte[0];
    protected int    bufferLength  = 0;
    /**
     * Names are compared exactly, so "sha1" or "SHA-1" throws ProtocolException; only SHA1, MD5
     * and SHA-256 are accepted.
     */
    public static HashAlgorithm createHash(String algorithm) throws ProtocolException {
        HashAlgorithm h;
        if (algorithm.equals("SHA1")) {
            h = new Sha1Digest();
        }
        else  if (algorithm.equals("MD5")) {
            h = new Md5Digest();
        }
        else  if (algorithm.equals("SHA-256")) {
            h = new Sha256Digest();
        }
        else {
            throw new ProtocolException("Hash algorithm " + algorithm +
                                        " is not supported.");
        }
        return h;
    }
    @Override
    public int getBlockSize() {
        return 0;
    }
    /**
     *  Gets the length of a message digest.
     *  The length depends on the hash algorithm used.
     */
    public int getDigestLength() {
        return digestLength;
    }
    public byte[] getDigest() {
        return digest;
    }
    @Override
    public int updateInto(byte[] inBytes, int inOffset, int size, byte[] outBytes,
                          int outOffset) throws ProtocolException {
        // Hashes the input, then copies it unchanged to the output and reports all size bytes as
        // written; no digest exists until finish.
        update(inBytes, inOffset, size);
        System.arraycopy(inBytes, inOffset, outBytes, outOffset, size);
        return size;
    }
    @Override
    public byte[] finish(byte[] inBytes, int inOffset, int size) throws ProtocolException {
        // Nothing is reset here, so the digest covers everything passed through updateInto since
        // the last reset, plus these bytes.
        update(inBytes, inOffset, size);
        digest = computeDigest();
        byte[] outBytes = new byte[size];
        System.arraycopy(inBytes, inOffset, outBytes, 0, size);
        return outBytes;
    }
    public byte[] digest(byte[] data) throws ProtocolException {
        return digestBytes(data, 0, data.length);
    }
    public byte[] digestBytes(byte[] data, int offset, int size) throws ProtocolException {
        // Resetting first keeps bytes from earlier updates out of the result; the clone keeps
        // callers from changing the stored digest.
        reset();
        update(data, offset, size);
        digest = computeDigest();
        return digest.clone();
    }

    public byte[] digestStream(InputStream dataSource) throws ProtocolException, IOException {
        reset();
        // Reads in 32768-byte chunks; a read of 0 or -1 bytes ends the loop.
        byte[] buf = new byte[65536 / 2];
        while (true) {
            int l = dataSource.read(buf, 0, buf.length);
            if (l <= 0)
                break;
            update(buf, 0, l);
        }
        digest = computeDigest();
        return digest.clone();
    }

    public abstract void     reset() throws ProtocolException;
    protected abstract void     update(byte[] data, int offset, int length) throws ProtocolException;
    protected abstract byte[]   computeDigest() throws ProtocolException;
}
