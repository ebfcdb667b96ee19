/*
 * Encodes a tag-49 collection whose items must all be RdnAttribute. It throws SftpException 222 at
 * the first other item, before anything reaches out. newElement supplies RdnAttribute instances to
 * the base class.
 */
package PriviVo;

class SequenceEncoder extends SequenceBase {
    public SequenceEncoder() {
        this.tag = 49;
    }

    @Override
    public void encode(DerWriter out) throws SftpException {
        DerWriter content = new DerWriter();

        for (int i = 0; i < this.items.size(); ++i) {
            if (!(this.items.get(i) instanceof RdnAttribute)) {
                throw new SftpException(222, "Type validation error in RDNSequence.");
            }

            ((RdnAttribute) this.items.get(i)).encode(content);
        }

        content.writeTag(this.tag);
        out.write(content.toBytes());
    }

    @Override
    protected AsnElement newElement() {
        return new RdnAttribute();
    }
}
