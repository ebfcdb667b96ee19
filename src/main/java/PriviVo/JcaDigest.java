/*
 * Adapts a JCA MessageDigest, looked up by name, to HashAlgorithm, which feeds data through update
 * and takes the result from computeDigest.
 */
package PriviVo;

import java.security.MessageDigest;

/**
 * HashAlgorithm on a JCA MessageDigest.
 */
class JcaDigest extends HashAlgorithm {
    private final MessageDigest md;

    JcaDigest(String jcaName) throws ProtocolException {
        try {
            md = MessageDigest.getInstance(jcaName);
        }
        catch (Exception e) {
            throw new ProtocolException("Hash algorithm " + jcaName + " is not supported.");
        }
        // digestLength is in bits, so SHA-1's 20 bytes give 160.
        digestLength = md.getDigestLength() * 8;
    }

    public void reset() {
        md.reset();
    }

    protected void update(byte[] data, int offset, int length) {
        md.update(data, offset, length);
    }

    protected byte[] computeDigest() {
        return md.digest();
    }
}
