/*
 * Reads and writes an algorithm identifier: parsing takes the OID and then any parameters left in
 * the content, and encoding writes the OID and present parameters into a separate writer before
 * passing those bytes on.
 */
package PriviVo;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * The identifier is reachable as oid and as id.
 */
class AlgorithmIdentifier extends AsnElement {
    ObjectId oid = new ObjectId();
    /**
     * Aliases the object oid holds at construction; reassigning oid later leaves id on the old
     * object.
     */
    final ObjectId id = oid;
    AsnElement params = new AsnElement();

    AlgorithmIdentifier() {
        tag = 0x30;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = oid.parse(content, offset);
        if (!oid.parsed) {
            return next;
        }
        // Parameters are optional, so content ending right after the OID marks them absent.
        if (next < content.length) {
            next = params.parse(content, next);
        }
        else {
            params.present = false;
        }
        return finishParse(content, next);
    }

    @Override
    public void encode(DerWriter writer) throws SftpException {
        DerWriter content = new DerWriter();
        oid.encodeTo(content);
        // Parameters are written only when present and carrying a decoded tag of zero or more.
        if (params.present && params.decodedTag >= 0) {
            params.encodeTo(content);
        }
        content.writeTag(tag);
        writer.write(content.toBytes());
    }
}
