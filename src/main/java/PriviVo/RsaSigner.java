/*
 * Produces and checks PKCS#1 v1.5 RSA signatures over a digest the caller has already computed.
 * setKey must supply the key first. sign and verify each rebuild a JCA key from its big-endian
 * byte fields through num. They prepend the fixed prefix that digestInfo picks by hash name, then
 * hand the joined bytes to NONEwithRSA, which pads and signs or checks them as they are. An
 * unsupported hash name surfaces as ProtocolException from both methods.
 */
package PriviVo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * PKCS#1 v1.5 RSA signatures over a precomputed digest, on the JCA's NONEwithRSA.
 */
public class RsaSigner extends SignatureAlgorithm {
    private static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
    private static final byte[] SHA256_PREFIX = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};
    private static final byte[] SHA512_PREFIX = {0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03, 0x05, 0x00, 0x04, 0x40};
    private static final byte[] MD5_PREFIX = {0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10};

    /**
     * Read on every sign and verify call; verify uses only modulus and publicExponent.
     */
    private RsaKeyData key;

    public void setKey(RsaKeyData key) {
        this.key = key;
    }

    private static byte[] digestInfo(byte[] digest, String hashAlgorithm) throws ProtocolException {
        // Normalizes the name so "sha-256", "SHA-256" and "SHA256" all reach the same branch.
        String h = hashAlgorithm.toUpperCase().replace("-", "");
        byte[] prefix;
        if (h.equals("SHA1")) {
            prefix = SHA1_PREFIX;
        }
        else if (h.equals("SHA256")) {
            prefix = SHA256_PREFIX;
        }
        else if (h.equals("SHA512")) {
            prefix = SHA512_PREFIX;
        }
        else if (h.equals("MD5")) {
            prefix = MD5_PREFIX;
        }
        else {
            // Any other name, such as "SHA-384", stops here before any RSA work is done.
            throw new ProtocolException("Hash algorithm " + hashAlgorithm + " is not supported for RSA signatures.");
        }
        // The digest is appended unchanged, with no check of its length against the chosen hash.
        byte[] result = new byte[prefix.length + digest.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(digest, 0, result, prefix.length, digest.length);
        return result;
    }

    private static BigInteger num(byte[] value) {
        // Signum 1 reads the bytes as an unsigned magnitude, so {(byte) 0xff} gives 255, not -1.
        return new BigInteger(1, value);
    }

    public byte[] sign(byte[] digest, String hashAlgorithm) throws ProtocolException {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            java.security.PrivateKey priv;
            // A present primeP selects the CRT form, which then needs the other four CRT fields
            // too; otherwise only the modulus and private exponent are used.
            if (key.primeP != null) {
                priv = kf.generatePrivate(new RSAPrivateCrtKeySpec(num(key.modulus), num(key.publicExponent), num(key.privateExponent),
                    num(key.primeP), num(key.primeQ), num(key.primeExponentP), num(key.primeExponentQ), num(key.crtCoefficient)));
            }
            else {
                priv = kf.generatePrivate(new RSAPrivateKeySpec(num(key.modulus), num(key.privateExponent)));
            }
            Signature s = Signature.getInstance("NONEwithRSA");
            s.initSign(priv);
            s.update(digestInfo(digest, hashAlgorithm));
            return s.sign();
        }
        catch (ProtocolException e) {
            // Rethrown as is, so the unsupported-hash message from digestInfo is not rewrapped
            // below.
            throw e;
        }
        catch (Exception e) {
            throw new ProtocolException("RSA signing failed: " + SftpException.describe(e));
        }
    }

    public boolean verify(byte[] digest, String hashAlgorithm, byte[] signature) throws ProtocolException {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            java.security.PublicKey pub = kf.generatePublic(new RSAPublicKeySpec(num(key.modulus), num(key.publicExponent)));
            Signature s = Signature.getInstance("NONEwithRSA");
            s.initVerify(pub);
            s.update(digestInfo(digest, hashAlgorithm));
            return s.verify(signature);
        }
        catch (ProtocolException e) {
            throw e;
        }
        catch (Exception e) {
            // Any failure other than an unsupported hash, including a malformed signature, reports
            // false rather than throwing.
            return false;
        }
    }
}
