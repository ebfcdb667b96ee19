/*
 * Adapts a JCA Mac to SshMac: init keys it, update feeds data, and absorb ends one MAC and keeps
 * it for getMac.
 */
package PriviVo;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SshMac on a JCA Mac (HmacSHA1, HmacMD5, HmacSHA256).
 */
class JcaMac implements SshMac {
    private final Mac mac;
    /**
     * Stays empty until absorb runs, and reset empties it again.
     */
    private byte[] result = SshBase.EMPTY;

    JcaMac(String jcaName) throws ProtocolException {
        try {
            mac = Mac.getInstance(jcaName);
        }
        catch (Exception e) {
            throw new ProtocolException("MAC algorithm " + jcaName + " is not supported.");
        }
    }

    public void init(byte[] key) throws ProtocolException {
        try {
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        }
        catch (Exception e) {
            throw new ProtocolException("Invalid MAC key: " + SftpException.describe(e));
        }
    }

    public void reset() {
        mac.reset();
        result = SshBase.EMPTY;
    }

    public void update(byte[] data) {
        mac.update(data);
    }

    /**
     * Takes the input into the MAC and copies it to the output place, skipping the copy when both
     * are the same place.
     */
    public void update(byte[] inBytes, int inOffset, int size, byte[] outBytes, int outOffset) {
        mac.update(inBytes, inOffset, size);
        if (outBytes != inBytes || outOffset != inOffset) {
            System.arraycopy(inBytes, inOffset, outBytes, outOffset, size);
        }
    }

    public void absorb(byte[] inBytes, int inOffset, int size) {
        mac.update(inBytes, inOffset, size);
        // JCA doFinal also resets the Mac, so the next packet starts fresh with the same key.
        result = mac.doFinal();
    }

    public byte[] getMac() {
        return result;
    }

    public int getMacBits() {
        // HmacSHA1 gives 20 bytes, so 160 bits.
        return mac.getMacLength() * 8;
    }
}
