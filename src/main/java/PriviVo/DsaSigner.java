/*
 * Signs and verifies a digest computed elsewhere with DSA, building JCA keys from the byte parts
 * in DsaKeyData, which setKey must supply first. sign turns the JCA's DER signature into the
 * 40-byte r||s form, and verify rebuilds DER from that form. hashAlgorithm is not used. Signing
 * errors become ProtocolException; verify answers false on any failure.
 */
package PriviVo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA signatures over a precomputed digest in the SSH form (r and s, 20 bytes each), on the
 * JCA's NONEwithDSA.
 */
public class DsaSigner extends SignatureAlgorithm {
    private DsaKeyData key;

    public void setKey(DsaKeyData key) {
        this.key = key;
    }

    private static BigInteger num(byte[] value) {
        // Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or more isn't taken as
        // negative.
        return new BigInteger(1, value);
    }

    public byte[] sign(byte[] digest, String hashAlgorithm) throws ProtocolException {
        try {
            java.security.PrivateKey priv = KeyFactory.getInstance("DSA").generatePrivate(
                new DSAPrivateKeySpec(num(key.privateValue), num(key.prime), num(key.subprime), num(key.generator)));
            Signature s = Signature.getInstance("NONEwithDSA");
            s.initSign(priv);
            s.update(digest);
            byte[] der = s.sign();
            // SEQUENCE { INTEGER r, INTEGER s } to r || s.
            int pos = 2 + ((der[1] & 0x80) != 0 ? (der[1] & 0x7f) : 0);
            byte[] result = new byte[40];
            for (int part = 0; part < 2; part++) {
                // Each INTEGER length is read as one byte. r and s are at most 21 bytes with the
                // sign byte, so the short form is assumed.
                int len = der[pos + 1] & 255;
                BigInteger v = new BigInteger(StringUtil.copy(der, pos + 2, len));
                byte[] b = CryptoUtil.toUnsignedBytes(v);
                // Right-aligns each value in its 20-byte half: a 19-byte r lands at offset 1,
                // leaving byte 0 zero.
                System.arraycopy(b, 0, result, part * 20 + 20 - b.length, b.length);
                pos += 2 + len;
            }
            return result;
        }
        catch (Exception e) {
            throw new ProtocolException("DSA signing failed: " + SftpException.describe(e));
        }
    }

    public boolean verify(byte[] digest, String hashAlgorithm, byte[] signature) throws ProtocolException {
        try {
            java.security.PublicKey pub = KeyFactory.getInstance("DSA").generatePublic(
                new DSAPublicKeySpec(num(key.publicValue), num(key.prime), num(key.subprime), num(key.generator)));
            // Splits the signature into equal halves, so 40 bytes give a 20-byte r and a 20-byte
            // s.
            int half = signature.length / 2;
            // toByteArray adds a leading zero when the top bit is set, giving the positive DER
            // INTEGER form.
            byte[] r = new BigInteger(1, StringUtil.copy(signature, 0, half)).toByteArray();
            byte[] s = new BigInteger(1, StringUtil.copy(signature, half, half)).toByteArray();
            byte[] der = new byte[6 + r.length + s.length];
            der[0] = 0x30;
            // Single-byte lengths suffice here: with 20-byte halves the content is at most 4 + 21
            // + 21 = 46 bytes.
            der[1] = (byte) (4 + r.length + s.length);
            der[2] = 0x02;
            der[3] = (byte) r.length;
            System.arraycopy(r, 0, der, 4, r.length);
            der[4 + r.length] = 0x02;
            der[5 + r.length] = (byte) s.length;
            System.arraycopy(s, 0, der, 6 + r.length, s.length);
            Signature sig = Signature.getInstance("NONEwithDSA");
            sig.initVerify(pub);
            sig.update(digest);
            return sig.verify(der);
        }
        catch (Exception e) {
            return false;
        }
    }
}
