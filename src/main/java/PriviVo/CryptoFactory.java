/*
 * Maps algorithm names to crypto objects through one shared instance. Each create method first
 * normalizes the name with norm, then tries fixed names in turn. An unmatched name throws
 * ProtocolException quoting the request as given. createRandom ignores its name and always returns
 * a new RandomSource.
 */
package PriviVo;

/**
 * Makes the crypto objects by name, each on the JDK's JCA.
 */
public class CryptoFactory {
    private static final CryptoFactory INSTANCE = new CryptoFactory();

    public static CryptoFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Uppercases the name and drops '-' and '_', so "hmac-sha1", "HMAC_SHA1" and "HmacSha1" all
     * become "HMACSHA1". A null name throws NullPointerException here.
     */
    private static String norm(String name) {
        return name.toUpperCase().replace("-", "").replace("_", "");
    }

    /**
     * A cipher family: "aes", "3des"/"tripledes"/"des", "blowfish", "rc2", "arcfour"/"rc4".
     */
    public CipherSpec2 createCipher(String family) throws ProtocolException {
        // The accepted names differ from the JCA names built: "3des" and "tripledes" both give
        // "DESede", and "rc4" gives "ARCFOUR". CipherSpec2 builds ARCFOUR as a stream cipher
        // without mode or iv.
        String n = norm(family);
        if (n.equals("AES")) {
            return new CipherSpec2("AES");
        }
        if (n.equals("3DES") || n.equals("TRIPLEDES")) {
            return new CipherSpec2("DESede");
        }
        if (n.equals("DES")) {
            return new CipherSpec2("DES");
        }
        if (n.equals("BLOWFISH")) {
            return new CipherSpec2("Blowfish");
        }
        if (n.equals("RC2")) {
            return new CipherSpec2("RC2");
        }
        if (n.equals("ARCFOUR") || n.equals("RC4")) {
            return new CipherSpec2("ARCFOUR");
        }
        throw new ProtocolException("Symmetric algorithm \"" + family + "\" is not supported.");
    }

    public RandomSource createRandom(String name) throws ProtocolException {
        return new RandomSource();
    }

    /**
     * "SHA1", "SHA-1", "SHA256", "SHA-256", "SHA384", "SHA512", "MD5".
     */
    public HashAlgorithm createHash(String name) throws ProtocolException {
        // SHA-1, SHA-256, SHA-224 and MD5 have their own digest classes. SHA-384 and SHA-512 go
        // through JcaDigest with the hyphenated JCA names, since the normalized forms have no
        // hyphen.
        String n = norm(name);
        if (n.equals("SHA1")) {
            return new Sha1Digest();
        }
        if (n.equals("SHA256")) {
            return new Sha256Digest();
        }
        if (n.equals("SHA224")) {
            return new Sha224Digest();
        }
        if (n.equals("MD5")) {
            return new Md5Digest();
        }
        if (n.equals("SHA384")) {
            return new JcaDigest("SHA-384");
        }
        if (n.equals("SHA512")) {
            return new JcaDigest("SHA-512");
        }
        throw new ProtocolException("Hash algorithm " + name + " is not supported.");
    }

    /**
     * "hmacsha1", "hmacmd5", "hmacsha256", "hmacsha512" (case and dashes ignored).
     */
    public SshMac createMac(String name) throws ProtocolException {
        String n = norm(name);
        // The JCA Mac names need mixed case, e.g. "HmacSHA256", so each normalized name maps to a
        // fixed string.
        if (n.equals("HMACSHA1")) {
            return new JcaMac("HmacSHA1");
        }
        if (n.equals("HMACMD5")) {
            return new JcaMac("HmacMD5");
        }
        if (n.equals("HMACSHA256")) {
            return new JcaMac("HmacSHA256");
        }
        if (n.equals("HMACSHA512")) {
            return new JcaMac("HmacSHA512");
        }
        throw new ProtocolException("MAC algorithm " + name + " is not supported.");
    }

    public SignatureAlgorithm createSignature(String name) throws ProtocolException {
        // Only "RSA" and "DSA" are accepted. A DsaSigner still needs setKey before sign or verify.
        String n = norm(name);
        if (n.equals("RSA")) {
            return new RsaSigner();
        }
        if (n.equals("DSA")) {
            return new DsaSigner();
        }
        throw new ProtocolException("Signature algorithm " + name + " is not supported.");
    }
}
