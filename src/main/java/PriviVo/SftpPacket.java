/*
 * Holds one SSH or SFTP message in a byte array that grows on demand. Every writer appends at
 * length through ensure. Every reader consumes from position after need checks that the bytes are
 * there, and throws SftpException 1015 otherwise. Absolute accessors such as getInt, getByte,
 * sliceBytes and putInt(index, value) ignore position and skip that check. writeBlob, writeRaw and
 * putBytes append bare bytes, while putBlob, writeBytes, putString and putMpint prefix a 4-byte
 * length.
 */
package PriviVo;

import java.math.BigInteger;

/**
 * A growable byte buffer in SSH wire format with a write end (the length) and a read position.
 * Strings and blobs are written with a 4-byte big-endian length; "bytes" and "raw" forms are not.
 */
public class SftpPacket {
    /**
     * Capacity; only indices below length hold written data.
     */
    private byte[] buffer;
    private int length = 0;
    private int position = 0;

    public SftpPacket() {
        buffer = new byte[256];
    }

    public SftpPacket(byte[] data) {
        this(data, 0, data.length);
    }

    public SftpPacket(byte[] data, int offset, int count) {
        // Capacity is at least 16 even when count is 0; the copied bytes are readable from
        // position 0, and later writes append after them.
        buffer = new byte[Math.max(count, 16)];
        System.arraycopy(data, offset, buffer, 0, count);
        length = count;
    }

    // State.

    public int length() {
        return length;
    }

    public int getLength() {
        return length;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getPosition() {
        return position;
    }

    public int position() {
        return position;
    }

    public int remaining() {
        return length - position;
    }

    public int byteAt(int index) {
        // Returns the signed byte widened to int, so 0xff reads as -1; mask with 0xff for an
        // unsigned value.
        return buffer[index];
    }

    /**
     * Moves the read position to index.
     */
    public void seek(int index) {
        position = index;
    }

    /**
     * Sets the read position just past the message id at index 0.
     */
    public void rewind() {
        // Math.min keeps an empty packet at position 0 instead of past its end.
        position = Math.min(1, length);
    }

    /**
     * Writes the padding-length byte of an outgoing SSH packet (index 4, after the length field)
     * and continues writing after it.
     */
    public void setOffset(int value) {
        // When more than 5 bytes are already written, the extra passed to ensure is negative and
        // the buffer never grows. On a fresh packet, length goes from 0 to 5 with the value at
        // index 4 and indices 0 to 3 still zero, so the next putByte lands at index 5. On a longer
        // packet only index 4 is overwritten and length stays.
        ensure(5 - length);
        buffer[4] = (byte) value;
        length = Math.max(length, 5);
    }

    public byte[] toBytes() {
        return StringUtil.copy(buffer, 0, length);
    }

    public byte[] toByteArray() {
        return toBytes();
    }

    public byte[] getBytesFrom(int offset) {
        return StringUtil.copy(buffer, offset, length - offset);
    }

    public byte[] payloadFrom(int offset) {
        return getBytesFrom(offset);
    }

    public byte[] sliceBytes(int offset, int count) {
        return StringUtil.copy(buffer, offset, count);
    }

    public void copyInto(int offset, int count, byte[] target, int targetOffset) {
        System.arraycopy(buffer, offset, target, targetOffset, count);
    }

    // Writers.

    private void ensure(int extra) {
        // Grows to the larger of double the capacity and the exact need, copying only the written
        // part: capacity 256 with length 250 and extra 10 becomes 512.
        if (length + extra > buffer.length) {
            byte[] grown = new byte[Math.max(buffer.length * 2, length + extra)];
            System.arraycopy(buffer, 0, grown, 0, length);
            buffer = grown;
        }
    }

    public void putByte(byte value) {
        ensure(1);
        buffer[length++] = value;
    }

    public void writeByte(int value) {
        putByte((byte) value);
    }

    public void writeByteValue(int value) {
        putByte((byte) value);
    }

    public void putBoolean(boolean value) {
        putByte((byte) (value ? 1 : 0));
    }

    public void writeBool(boolean value) {
        putBoolean(value);
    }

    public void putInt(int value) {
        ensure(4);
        // Written big-endian, matching the 4-byte lengths that readBytes reads back.
        StringUtil.writeUInt(value, buffer, length, 4);
        length += 4;
    }

    public void writeInt(int value) {
        putInt(value);
    }

    /**
     * Overwrites 4 bytes at index, within what is already written.
     */
    public void putInt(int index, int value) {
        // No ensure and no change to length, so index plus 4 must fall within what is already
        // written.
        StringUtil.writeUInt(value, buffer, index, 4);
    }

    public void writeLong(long value) {
        ensure(8);
        StringUtil.writeUInt(value, buffer, length, 8);
        length += 8;
    }

    public void putBytes(byte[] data) {
        putBytes(data, 0, data.length);
    }

    public void putBytes(byte[] data, int offset, int count) {
        ensure(count);
        System.arraycopy(data, offset, buffer, length, count);
        length += count;
    }

    public void writeBlob(byte[] data) {
        // Unlike putBlob, no length prefix is written.
        putBytes(data);
    }

    public void putBlob(byte[] data) {
        putBlob(data, 0, data.length);
    }

    public void putBlob(byte[] data, int offset, int count) {
        // The prefix is count, not data.length, so it describes only the slice.
        putInt(count);
        putBytes(data, offset, count);
    }

    public void writeBytes(byte[] data) {
        putBlob(data);
    }

    public void writeData(byte[] data, int offset, int count) {
        putBlob(data, offset, count);
    }

    public void putMpint(BigInteger value) {
        // toByteArray gives the minimal two's-complement form and adds a leading zero when the top
        // bit is set: 255 is written as length 2, then 0x00 0xff.
        putBlob(value.toByteArray());
    }

    public void putString(String value) {
        putBlob(StringUtil.encode(value, "UTF-8"));
    }

    public void writeString(String value) {
        putString(value);
    }

    public void writeString(String value, String charset) {
        putBlob(StringUtil.encode(value, charset));
    }

    public void writeEncoded(String value, String charset) {
        writeString(value, charset);
    }

    /**
     * Appends count random bytes.
     */
    public void putCookie(int count) {
        // The random bytes carry no length prefix.
        putBytes(CryptoUtil.randomBytes(count));
    }

    // Readers.

    private void need(int count) {
        // count < 0 rejects a length that readInt returned negative, such as ff ff ff ff read as
        // -1, before any copy.
        if (count < 0 || position + count > length) {
            throw new SftpException(1015, "Malformed packet: read past the end of the data.");
        }
    }

    public byte readByte() {
        need(1);
        return buffer[position++];
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public boolean readBool() {
        return readBoolean();
    }

    public int readInt() {
        need(4);
        // Signed result; readUInt32 reads the same four bytes as an unsigned long.
        int value = StringUtil.readInt(buffer, position);
        position += 4;
        return value;
    }

    public long readUnsigned(int size) {
        need(size);
        long value = StringUtil.readUInt(buffer, position, size);
        position += size;
        return value;
    }

    public long readLong() {
        return readUnsigned(8);
    }

    public byte[] readBytes() {
        int count = readInt();
        // The length comes from the data itself, so it is checked against what remains before
        // copying.
        need(count);
        byte[] result = StringUtil.copy(buffer, position, count);
        position += count;
        return result;
    }

    public String readString() {
        byte[] data = readBytes();
        return StringUtil.decode(data, 0, data.length, "UTF-8");
    }

    public String readEncodedString(String charset) {
        byte[] data = readBytes();
        return StringUtil.decode(data, 0, data.length, charset);
    }

    public String readEncoded(String charset) {
        return readEncodedString(charset);
    }

    public String readText(String charset) {
        return readEncodedString(charset);
    }

    public byte[] readRemainder() {
        // Takes everything from position to length with no need check, and returns an empty array
        // when nothing remains.
        byte[] result = StringUtil.copy(buffer, position, length - position);
        position = length;
        return result;
    }

    public void readInto(byte[] target, int offset, int count) {
        need(count);
        System.arraycopy(buffer, position, target, offset, count);
        position += count;
    }

    public void skipBytes(int count) {
        need(count);
        position += count;
    }

    /**
     * count bytes from offset.
     */
    public byte[] getBytes(int offset, int count) {
        return sliceBytes(offset, count);
    }

    /**
     * The byte at index.
     */
    public byte getByte(int index) {
        return (byte) byteAt(index);
    }

    /**
     * The 32-bit big-endian value at index.
     */
    public int getInt(int index) {
        return StringUtil.readInt(getBuffer(), index);
    }

    /**
     * Appends bytes as they are.
     */
    public void writeRaw(byte[] data) {
        putBytes(data);
    }

    public void writeBoolean(boolean value) {
        putBoolean(value);
    }

    /**
     * Appends count bytes from offset as a string (length and bytes).
     */
    public void writeByteRange(byte[] data, int offset, int count) {
        putBlob(data, offset, count);
    }

    public void writeEncodedString(String value, String charset) {
        writeEncoded(value, charset);
    }

    public void writeText(String value, String charset) {
        writeString(value, charset);
    }

    public long readUInt32() {
        // Bytes ff ff ff ff come back as 4294967295, where readInt would give -1.
        return readUnsigned(4);
    }
}
