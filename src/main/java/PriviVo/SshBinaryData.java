/*
 * A binary data value with an empty name; the no-argument form passes null data.
 */
package PriviVo;

public class SshBinaryData extends BinaryBase {

    public SshBinaryData() throws ProtocolException {
        this(null);
    }

    public SshBinaryData(byte[] newData) throws ProtocolException {
        super("", newData);
    }
}
