/*
 * Encodes and decodes a tag-48 SEQUENCE of algorithm followed by publicKey. encode builds the
 * content in a separate DerCodec, calls writeTag on it, then copies the bytes to out.
 */
package RalvoTix;

class Asn1Structure extends ComponentBase {
    AlgorithmField algorithm = new AlgorithmField();
    PublicKeyField publicKey = new PublicKeyField();

    public Asn1Structure() {
        this.tag = 48;
    }

    @Override
    public void encode(DerCodec out) throws StatusException {
        DerCodec content = new DerCodec();
        this.algorithm.encode(content);
        this.publicKey.encode(content);
        content.writeTag(this.tag);
        out.write(content.toBytes());
    }

    @Override
    protected int decode(byte[] data, int offset) {
        // Each field is decoded only if the previous one was present, and the returned position is
        // just past the last field read.
        int position = this.algorithm.decode(data, offset);
        if (this.algorithm.present) {
            position = this.publicKey.decode(data, position);
            if (this.publicKey.present) {
                position = this.decodeRest(data, position);
            }
        }

        return position;
    }
}
