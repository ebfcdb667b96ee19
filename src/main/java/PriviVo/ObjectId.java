/*
 * Parses a DER OBJECT IDENTIFIER (tag 6) into dotted text and writes it back through
 * DerWriter.writeOid.
 */
package PriviVo;

/**
 * An OBJECT IDENTIFIER; its dotted text is in oid (also value).
 */
class ObjectId extends AsnElement {
    String oid = "";
    String value = "";

    ObjectId() {
        tag = 6;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        StringBuilder sb = new StringBuilder();
        long v = 0;
        boolean first = true;
        for (int i = 0; i < content.length; i++) {
            // Each byte adds its low seven bits to the running subidentifier, and a clear high bit
            // ends it.
            v = (v << 7) | (content[i] & 0x7f);
            if ((content[i] & 0x80) == 0) {
                if (first) {
                    // The first subidentifier holds two arcs: 42 gives top 1 and 42-40=2, so
                    // "1.2"; any value of 80 or more gets top 2, so 85 gives "2.5".
                    int top = (v < 40) ? 0 : (v < 80) ? 1 : 2;
                    sb.append(top).append('.').append(v - top * 40);
                    first = false;
                }
                else {
                    sb.append('.').append(v);
                }
                v = 0;
            }
        }
        oid = sb.toString();
        value = oid;
        // All content bytes are taken as the identifier.
        return finishParse(content, content.length);
    }

    @Override
    public void encode(DerWriter writer) throws SftpException {
        writer.writeOid(oid);
    }
}
