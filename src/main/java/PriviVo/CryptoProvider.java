/*
 * Reports whether the installed JCA providers offer a cipher, MAC or signature algorithm. Each
 * check asks the JCA for an instance and answers false whenever that throws, so nothing is cached
 * and each call probes again.
 */
package PriviVo;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import java.security.Signature;

/**
 * Tells which algorithms the JDK's JCA provides here.
 */
public class CryptoProvider {
    private static final CryptoProvider INSTANCE = new CryptoProvider();

    public static CryptoProvider getInstance() {
        return INSTANCE;
    }

    public boolean supportsCipher(String name) {
        String n = name.toUpperCase();
        // SSH-style names map to JCA names, e.g. "3DES" to "DESede". Others pass through
        // uppercased, e.g. "aes" probes "AES".
        String jca = n.equals("3DES") ? "DESede" : (n.equals("CAST5") || n.equals("CAST128")) ? "CAST5"
            : n.equals("ARCFOUR") ? "ARCFOUR" : n.equals("BLOWFISH") ? "Blowfish" : n;
        try {
            Cipher.getInstance(jca);
            // CAST names are reported as unsupported even when a provider supplies CAST5.
            return !n.startsWith("CAST");
        }
        catch (Exception e) {
            return false;
        }
    }

    public boolean supportsMac(String name) {
        String n = name.toUpperCase();
        // Unmapped names are probed in their original case, since name rather than n is passed.
        String jca = n.equals("HMACSHA1") ? "HmacSHA1" : n.equals("HMACMD5") ? "HmacMD5" : n.equals("HMACSHA256") ? "HmacSHA256" : name;
        try {
            Mac.getInstance(jca);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public boolean supportsSignature(String name) {
        try {
            // E.g. "dsa" probes "NONEwithDSA", the raw form DsaSigner signs with.
            Signature.getInstance("NONEwith" + name.toUpperCase());
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}
