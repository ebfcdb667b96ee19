/*
 * SHA-1 digest, handing the algorithm name "SHA-1" to JcaDigest.
 */
package PriviVo;

/**
 * SHA-1 digest.
 */
public class Sha1Digest extends JcaDigest {
    public Sha1Digest() throws ProtocolException {
        super("SHA-1");
    }
}
