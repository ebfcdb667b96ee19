package PriviVo;

/**
 * A named block of binary data.
 */
public class BinaryBase {
    protected String name;
    protected byte[] data;

    public BinaryBase(String name, byte[] data) throws ProtocolException {
        this.name = (name == null) ? "" : name;
        this.data = (data == null) ? SshBase.EMPTY : data;
    }
}
