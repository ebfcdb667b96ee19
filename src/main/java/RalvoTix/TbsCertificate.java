/*
 * Encodes and decodes a tag-48 SEQUENCE of version, serial and extensions, in that order. decode
 * stops at the first field that is not present, and decodeRest runs only after all three have been
 * read.
 */
package RalvoTix;

class TbsCertificate extends ComponentBase {
    VersionField version = new VersionField();
    SerialField serial = new SerialField();
    ExtensionsField extensions = new ExtensionsField();

    public TbsCertificate() {
        this.tag = 48;
    }

    public TbsCertificate(DataSource source) {
        this.tag = 48;
        // Only extensions is built from source; version and serial keep the default instances from
        // the field initialisers.
        this.extensions = new ExtensionsField(source);
    }

    @Override
    public void encode(DerCodec out) throws StatusException {
        DerCodec content = new DerCodec();
        this.version.encode(content);
        this.serial.encode(content);
        this.extensions.encode(content);
        content.writeTag(this.tag);
        out.write(content.toBytes());
    }

    @Override
    protected int decode(byte[] data, int offset) {
        int position = this.version.decode(data, offset);
        if (this.version.present) {
            position = this.serial.decode(data, position);
            if (this.serial.present) {
                position = this.extensions.decode(data, position);
                if (this.extensions.present) {
                    position = this.decodeRest(data, position);
                }
            }
        }

        return position;
    }
}
