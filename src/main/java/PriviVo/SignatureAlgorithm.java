package PriviVo;

/**
 * Signs and verifies a digest that is already computed.
 */
public abstract class SignatureAlgorithm {
    public abstract byte[] sign(byte[] digest, String hashAlgorithm) throws ProtocolException;

    public abstract boolean verify(byte[] digest, String hashAlgorithm, byte[] signature) throws ProtocolException;
}
