package PriviVo;

/**
 * Reads and writes long values as fields of length bytes of a buffer, big-endian.
 */
class LongCodec {
    public void writeLong(long value, byte[] dest, int offset, int length) {
        StringUtil.writeUInt(value, dest, offset, length);
    }

    public long readLong(byte[] dest, int offset, int length) {
        return StringUtil.readUInt(dest, offset, length);
    }
}
