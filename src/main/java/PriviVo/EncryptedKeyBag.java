package PriviVo;

/**
 * Encrypted content: EncryptedPrivateKeyInfo ::= SEQUENCE { encryptionAlgorithm, encryptedData
 * OCTET STRING }, or with a leading content type, EncryptedContentInfo ::= SEQUENCE {
 * contentType, contentEncryptionAlgorithm, encryptedContent [0] IMPLICIT OCTET STRING }.
 */
class EncryptedKeyBag extends AsnElement {
    ObjectId contentType = new ObjectId();
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    BytesValue encryptedData = new BytesValue();

    EncryptedKeyBag() {
        tag = 0x30;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = offset;
        if (peekTag(content, next) == 6) {
            next = contentType.parse(content, next);
        }
        else {
            contentType.present = false;
        }
        next = algorithm.parse(content, next);
        if (!algorithm.parsed || next >= content.length) {
            return next;
        }
        if (peekTag(content, next) == 0xA0) {
            // constructed encoding: the content is a series of OCTET STRING segments
            int end = encryptedData.parse(content, next);
            java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
            byte[] segments = encryptedData.bytes;
            int pos = 0;
            while (pos < segments.length) {
                int[] header = Asn1Buffer.readHeader(segments, pos);
                joined.write(segments, header[2], header[1]);
                pos = header[2] + header[1];
            }
            encryptedData.bytes = joined.toByteArray();
            return finishParse(content, end);
        }
        next = encryptedData.parse(content, next);
        return encryptedData.parsed ? finishParse(content, next) : next;
    }
}
