package PriviVo;

/**
 *  A LongFieldCodec reads and writes long values as fields of a buffer.
 */

class LongFieldCodec extends LongCodec {

    /**
     *  Writes a long value into a buffer.
     */
    @Override
    public void writeLong(long value, byte[] dest, int offset, int length) {
        // Byte order and width come from StringUtil.putLong; readLong must remain its exact
        // inverse.
        StringUtil.putLong(value, dest, offset, length);
    }

    /**
     *  Reads a long from a buffer.
     */
    @Override
    public long readLong(byte[] dest, int offset, int length) {
        return StringUtil.getLong(dest, offset, length);
    }
}
