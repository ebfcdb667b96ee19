package PriviVo;

/**
 * Base of the key and certificate entries.
 */
public class KeyEntryBase implements Cloneable {
    protected static final byte[] EMPTY_BYTES = new byte[0];

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
