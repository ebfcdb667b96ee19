package ObnoLin;

/**
 * Both directions hand the same value, array, offset and count to Utils unchanged.
 */
class ByteBufferAccessor extends IntegerCodec  {

    @Override
    public void write(long value, byte[] bytes, int offset, int count) {
        Utils.writeLong(value, bytes, offset, count);
    }

    @Override
    public long read(byte[] bytes, int offset, int count) {
        return Utils.readLong(bytes, offset, count);
    }
}
