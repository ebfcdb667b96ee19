/*
 * Derives PKCS#12 key or IV bytes by repeatedly hashing an ID-filled block followed by salt and
 * password blocks. A setter fills each input, and deriveKey and deriveIv pick the ID.
 */
package PriviVo;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The PKCS#12 password-based key derivation (RFC 7292, appendix B): keys (id 1) and IVs (id 2)
 * from the password as a BMPString, the salt and an iteration count, over a JCA digest.
 */
class PbeKeyDerivation {
    private byte[] salt = SshBase.EMPTY;
    private String hashAlgorithm = "SHA1";
    private String password = null;

    void setSalt(byte[] value) {
        salt = (value == null) ? SshBase.EMPTY : value;
    }

    void setHashAlgorithm(String value) {
        hashAlgorithm = value;
    }

    void setPassword(String value) {
        password = value;
    }

    byte[] deriveKey(int iterations, int length) throws SftpException {
        return derive(1, iterations, length);
    }

    byte[] deriveIv(int iterations, int length) throws SftpException {
        return derive(2, iterations, length);
    }

    private byte[] derive(int id, int iterations, int length) {
        MessageDigest digest;
        try {
            // Maps names to JCA names: "sha1" becomes "SHA-1", and "SHA-256" becomes "SHA256" and
            // back to "SHA-256"; other names such as "MD5" pass as they are.
            String name = hashAlgorithm.toUpperCase().replace("-", "");
            digest = MessageDigest.getInstance(name.startsWith("SHA") ? "SHA-" + name.substring(3) : name);
        }
        catch (Exception e) {
            throw new SftpException(e, 1000, "Hash algorithm " + hashAlgorithm + " is not available.");
        }
        int u = digest.getDigestLength();
        // Hash input block size v: 64 bytes for digests up to 32 bytes, 128 for longer ones.
        int v = (u > 32) ? 128 : 64;
        byte[] passwordBytes = SshBase.EMPTY;
        if (password != null) {
            // UTF-16BE characters plus two zero bytes at the end; a null password gives no bytes
            // at all.
            passwordBytes = new byte[(password.length() + 1) * 2];
            for (int i = 0; i < password.length(); i++) {
                passwordBytes[i * 2] = (byte) (password.charAt(i) >>> 8);
                passwordBytes[i * 2 + 1] = (byte) password.charAt(i);
            }
        }
        byte[] d = new byte[v];
        java.util.Arrays.fill(d, (byte) id);
        byte[] s = fill(salt, v);
        byte[] p = fill(passwordBytes, v);
        byte[] i = new byte[s.length + p.length];
        System.arraycopy(s, 0, i, 0, s.length);
        System.arraycopy(p, 0, i, s.length, p.length);
        byte[] result = new byte[length];
        int done = 0;
        // Each round yields up to u bytes: SHA-1 (u=20) with length 24 takes 20 bytes, then 4 from
        // a second round.
        while (done < length) {
            digest.update(d);
            byte[] a = digest.digest(i);
            // Any iterations value of 1 or less gives a single hash.
            for (int r = 1; r < iterations; r++) {
                a = digest.digest(a);
            }
            int n = Math.min(u, length - done);
            System.arraycopy(a, 0, result, done, n);
            done += n;
            if (done >= length) {
                break;
            }
            byte[] b = new byte[v];
            for (int k = 0; k < v; k++) {
                b[k] = a[k % u];
            }
            BigInteger bPlusOne = new BigInteger(1, b).add(BigInteger.ONE);
            for (int j = 0; j < i.length; j += v) {
                BigInteger sum = new BigInteger(1, StringUtil.copy(i, j, v)).add(bPlusOne);
                byte[] sumBytes = sum.toByteArray();
                // keep the low v bytes
                int copy = Math.min(v, sumBytes.length);
                java.util.Arrays.fill(i, j, j + v, (byte) 0);
                System.arraycopy(sumBytes, sumBytes.length - copy, i, j + v - copy, copy);
            }
        }
        return result;
    }

    /**
     * The data repeated to the next multiple of v bytes (empty stays empty).
     */
    private static byte[] fill(byte[] data, int v) {
        if (data.length == 0) {
            return SshBase.EMPTY;
        }
        // Rounds up to whole blocks: 8 bytes with v=64 give 64, and 65 bytes give 128.
        byte[] result = new byte[v * ((data.length + v - 1) / v)];
        for (int k = 0; k < result.length; k++) {
            result[k] = data[k % data.length];
        }
        return result;
    }
}
