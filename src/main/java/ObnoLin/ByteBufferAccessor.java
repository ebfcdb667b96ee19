package ObnoLin;

/**
 * Both directions hand the same value, array and two offsets to Utils unchanged.
 */
class ByteBufferAccessor extends IntegerCodec  {

    @Override
    public void write(long value, byte[] bytes, int offset, int offset2) {
        Utils.writeLong(value, bytes, offset, offset2);
    }

    @Override
    public long read(byte[] value, int offset, int offset2) {
        return Utils.readLong(value, offset, offset2);
    }
}
