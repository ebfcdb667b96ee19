package PriviVo;

/**
 * DSA key parts as unsigned big-endian bytes.
 */
public class DsaKeyData {
    public byte[] prime;
    public byte[] subprime;
    public byte[] generator;
    public byte[] publicValue;
    public byte[] privateValue;
}
