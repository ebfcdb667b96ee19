/*
 * Builds a byte sequence in a growable buffer whose live length is size, so bytes past size are
 * spare capacity and not part of the content. The set* calls replace the content from index 0. The
 * append* calls add at size, after ensureCapacity has grown the buffer. The string forms encode
 * through the charset given to setCharset. Static helpers search and compare plain byte arrays,
 * and the instance indexOf overloads apply them to the live part only.
 */
package PriviVo;

class ByteArrayBuilder {

    private String charset;
    private int size;
    private byte[] buffer = new byte[256];
    /**
     * -1 means reset keeps whatever buffer it has; any other value is the length that reset
     * reallocates to.
     */
    private int resetSize = -1;

    ByteArrayBuilder setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    void reset() {
        this.size = 0;
        // The grown buffer is kept for reuse unless a reset size is set and differs from the
        // current length.
        if(this.resetSize != -1 && this.buffer.length != this.resetSize) {
            this.buffer = new byte[this.resetSize];
        }
    }

    ByteArrayBuilder setBytes(byte[] toSet, int offset, int size) {
        // The test is strictly greater, so a source exactly as long as the buffer takes the
        // StringUtil.copy branch instead of reusing the array.
        if(this.buffer.length > size) {
            System.arraycopy(toSet, offset, this.buffer, 0, size);
        } else {
            this.buffer = StringUtil.copy(toSet, offset, size);
        }

        this.size = size;
        return this;
    }

    ByteArrayBuilder setBytes(byte[] toSet, int size) {
        return setBytes(toSet, 0, size);
    }

    ByteArrayBuilder setBytes(byte[] toSet) {
        return setBytes(toSet, toSet.length);
    }

    ByteArrayBuilder setString(String string) {
        return setBytes(StringUtil.encode(string, this.charset));
    }

    ByteArrayBuilder putBytes(byte[] toPut) {
        // The content ends up the same either way, but on an empty builder setBytes may swap in
        // another array instead of growing the old one.
        return this.size == 0?this.setBytes(toPut):this.appendBytes(toPut);
    }

    ByteArrayBuilder appendString(String string) throws SftpException {
        return this.appendBytes(StringUtil.encode(string, this.charset));
    }

    ByteArrayBuilder appendBytes(byte[] toAppend) {
        return this.appendBytes(toAppend, 0, toAppend.length);
    }

    // Appends toAppend[offset .. length), i.e. length is an end index.
    ByteArrayBuilder appendBytes(byte[] toAppend, int offset, int length) {
        if(toAppend != null) {
            // Because length is an end index, appendBytes(a, 2, 5) copies 3 bytes, a[2] to a[4]; a
            // null array appends nothing.
            int newSize = length - offset;
            this.ensureCapacity(newSize);
            System.arraycopy(toAppend, offset, this.buffer, this.size, newSize);
            this.size += newSize;
        }

        return this;
    }

    ByteArrayBuilder appendInt(int toAppend) {
        byte[] bytes = StringUtil.toBytes(toAppend);
        return this.appendBytes(bytes);
    }

    ByteArrayBuilder appendByte(byte toAppend) {
        this.ensureCapacity(1);
        this.buffer[this.size++] = toAppend;
        return this;
    }

    private void ensureCapacity(int capacity) {
        int requiredCapacity = this.size + capacity;
        if(this.buffer.length < requiredCapacity) {
            try {
                // Grows a quarter beyond the need: size 256 plus 10 requires 266, so the new array
                // holds 332.
                byte[] ex = new byte[requiredCapacity + requiredCapacity / 4];
                System.arraycopy(this.buffer, 0, ex, 0, this.size);
                this.buffer = ex;
            } catch (OutOfMemoryError error) {
                throw new SftpException("Java heap space out of memory.");
            }
        }

    }

    static boolean endsWith(byte[] source, byte[] suffix) {
        boolean result = true;
        if(source.length >= suffix.length) {
            // Compares from the last byte backwards; an empty suffix passes every check and gives
            // true.
            for(int i = 1; i <= suffix.length; ++i) {
                if(source[source.length - i] != suffix[suffix.length - i]) {
                    return false;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    // Searches source[from .. index) for pattern; returns its position or -1.
    static int indexOf(byte[] source, byte[] pattern, int from, int index) {
        // This is the last start that still fits before the end index: index 10 and a 3-byte
        // pattern give maxOffset 8, so starts 0 to 7 are tried and a match at 7 ends at 9. An
        // empty pattern returns -1.
        int maxOffset = index - pattern.length + 1;
        if(pattern.length != 0 && maxOffset >= 0) {
            byte first = pattern[0];

            while(from < maxOffset) {
                if(source[from] == first) {
                    for(int j = 1; ; ++j) {
                        if(j >= pattern.length) {
                            return from;
                        }

                        if(source[from + j] != pattern[j]) {
                            break;
                        }
                    }
                }

                ++from;
            }

            return -1;
        } else {
            return -1;
        }
    }

    int indexOf(byte[] pattern, int pos) {
        return indexOf(this.buffer, pattern, pos, this.size);
    }

    int indexOf(byte[] source) {
        return indexOf(this.buffer, source, 0, this.size);
    }

    byte byteAt(int index) {
        return this.buffer[index];
    }

    byte[] toByteArray() {
        byte[] result = new byte[this.size];
        System.arraycopy(this.buffer, 0, result, 0, this.size);
        return result;
    }

    byte[] toByteArray(int offset, int length) {
        // Here too length is an end index, so toByteArray(2, 6) returns 4 bytes.
        byte[] result = new byte[length - offset];
        System.arraycopy(this.buffer, offset, result, 0, length - offset);
        return result;
    }

    int size() {
        return this.size;
    }

    static boolean contentEquals(byte[] first, byte[] second) {
        boolean result = false;
        // Two nulls are not equal; only same-length arrays with matching bytes give true.
        if(first != null && second != null && first.length == second.length) {
            result = true;

            for(int pos = 0; pos < first.length; ++pos) {
                if(first[pos] != second[pos]) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Only the first size bytes are rendered; decode does the same through the set charset.
        return StringUtil.asString(this.buffer, 0, this.size);
    }

    public String decode() throws SftpException {
        return StringUtil.decode(this.buffer, 0, this.size, this.charset);
    }
}
