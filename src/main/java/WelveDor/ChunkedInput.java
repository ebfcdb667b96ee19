/*
 * Tag-4 element whose content is parsed either as one primitive segment or as a constructed run of
 * nested segments whose bodies are concatenated. Content goes to the ByteSink when one is given;
 * otherwise it is accumulated in value. parse can be called repeatedly as data arrives: it returns
 * the unchanged offset while a header or segment body is incomplete, and it uses headerRead,
 * written and complete from the base class to resume on the next call.
 */
package WelveDor;

class ChunkedInput extends ChunkedBase {
    /**
     * Optional destination for content; when null, the content is kept in value instead.
     */
    ByteSink sink = null;
    /**
     * Bytes already streamed to the sink for the current primitive content, carried across parse
     * calls.
     */
    int written = 0;

    public ChunkedInput() {
        this.tag = 4;
    }

    public ChunkedInput(ByteSink sink) {
        this.tag = 4;
        this.sink = sink;
        this.written = 0;
    }

    @Override
    public void encode(DataWriter data) throws CoreException {
        if (this.value.length == 0) {
            // empty value: only a constructed header is written
            DataWriter header = new DataWriter();
            // The header uses the indefinite-length form and ORs 32 into the tag as the
            // constructed flag.
            header.setDefinite(false);
            header.writeByte(32 | this.tag);
            data.write(header.toByteArray());
        } else {
            super.encode(data);
        }

    }

    @Override
    protected int parse(byte[] v, int offset) {
        if (!this.constructed) {
            // Fast path: the whole content is present in v, so it goes to the sink or into value
            // in one step.
            if (this.headerRead && this.length + offset <= v.length) {
                if (this.sink != null) {
                    this.sink.write(v, offset, this.length);
                } else {
                    this.value = CodecUtil.copyBytes(v, offset, this.length);
                }

                offset += this.length;
            } else {
                // Without a header, or without a sink to stream partial data to, the unchanged
                // offset tells the caller to supply more bytes later.
                if (!this.headerRead || this.sink == null) {
                    return offset;
                }

                // Streams whatever part of the content is available. Example: length 100, 40
                // already written and 30 bytes left in v writes 30 bytes, and the method then
                // waits for the remaining 30.
                int len = Math.min(this.length - this.written, v.length - offset);
                this.sink.write(v, offset, len);
                offset += len;
                this.written += len;
                if (this.written < this.length) {
                    return offset;
                }
            }
        } else {
            // Constructed form: each pass reads one nested segment header and consumes its body,
            // until parseHeader marks the element complete.
            while(!this.complete) {
                this.headerRead = false;
                int valueOffset = this.parseHeader(v, offset);
                this.constructed = true;
                if (this.complete) {
                    break;
                }

                if (!this.headerRead) {
                    this.headerRead = true;
                    return offset;
                }

                if (this.complete) {
                    break;
                }

                // A segment whose body is not fully in v is not consumed; offset still points at
                // its header, so the next call parses it again.
                if (this.headerLength <= 0 || this.length + valueOffset > v.length) {
                    return offset;
                }

                if (this.sink != null) {
                    this.sink.write(v, valueOffset, this.length);
                } else {
                    // Concatenates the segment bodies: 3 stored bytes plus a 5-byte segment give
                    // an 8-byte value.
                    byte[] old = CodecUtil.orEmpty(this.value);
                    this.value = new byte[old.length + this.length];
                    System.arraycopy(old, 0, this.value, 0, old.length);
                    System.arraycopy(v, valueOffset, this.value, old.length, this.length);
                }

                offset = valueOffset + this.length;
            }
        }

        offset = this.finishParse(v, offset);
        return offset;
    }
}
