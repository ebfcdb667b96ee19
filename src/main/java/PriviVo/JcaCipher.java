/*
 * Adapts a JCA Cipher that is already set up for one direction to SshCipher, passing data straight
 * through and wrapping any JCA exception as a ProtocolException.
 */
package PriviVo;

import javax.crypto.Cipher;

/**
 * SshCipher on one direction of a JCA Cipher.
 */
class JcaCipher implements SshCipher {
    private final Cipher cipher;

    JcaCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * A stream cipher (block size 0) aligns packets to 8 bytes, as SSH asks.
     */
    public int getBlockSize() {
        int size = cipher.getBlockSize();
        // JCA returns 0 for ciphers without blocks.
        return (size > 0) ? size : 8;
    }

    public int updateInto(byte[] inBytes, int inOffset, int size, byte[] outBytes, int outOffset) throws ProtocolException {
        try {
            // Returns the count of bytes written to outBytes, which can be fewer than size while
            // the cipher buffers a partial block.
            return cipher.update(inBytes, inOffset, size, outBytes, outOffset);
        }
        catch (Exception e) {
            throw new ProtocolException("Cipher failure: " + SftpException.describe(e));
        }
    }

    public byte[] finish(byte[] inBytes, int inOffset, int size) throws ProtocolException {
        try {
            return cipher.doFinal(inBytes, inOffset, size);
        }
        catch (Exception e) {
            throw new ProtocolException("Cipher failure: " + SftpException.describe(e));
        }
    }
}
