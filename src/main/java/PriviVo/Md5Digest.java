/*
 * MD5 through the JCA digest named "MD5".
 */
package PriviVo;

/**
 * MD5 digest.
 */
public class Md5Digest extends JcaDigest {
    public Md5Digest() throws ProtocolException {
        super("MD5");
    }
}
