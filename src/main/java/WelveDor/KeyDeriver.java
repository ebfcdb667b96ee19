package WelveDor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives a key and an IV from a password, without salt: the bytes of D1, D2, ... where
 * D1 = H(password) and Dn = H(Dn-1 + password), H being SHA-256 (algorithm 0) or MD5 (1); the key
 * is filled first, then the IV.
 */
public class KeyDeriver {
    private byte[] password = new byte[0];

    public KeyDeriver() {
    }

    public void setPassword(String password) {
        this.password = password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Fills key and iv; with reverse the IV is taken from the derived bytes before the key.
     */
    public void derive(int algorithm, byte[] key, byte[] iv, boolean reverse) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm == 1 ? "MD5" : "SHA-256");
        byte[] out = new byte[key.length + iv.length];
        byte[] last = new byte[0];
        int filled = 0;
        while (filled < out.length) {
            md.reset();
            md.update(last);
            md.update(password);
            last = md.digest();
            int n = Math.min(last.length, out.length - filled);
            System.arraycopy(last, 0, out, filled, n);
            filled += n;
        }
        if (reverse) {
            System.arraycopy(out, 0, iv, 0, iv.length);
            System.arraycopy(out, iv.length, key, 0, key.length);
        } else {
            System.arraycopy(out, 0, key, 0, key.length);
            System.arraycopy(out, key.length, iv, 0, iv.length);
        }
    }
}
