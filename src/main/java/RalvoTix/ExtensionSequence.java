/*
 * Encodes and decodes a tag-48 SEQUENCE of version and extensions, plus an optional critical field
 * that encode writes only when it is present. On decode, once extensions is read, the next tag is
 * checked a single time per instance to decide whether critical is present, and the rest is
 * decoded after that.
 */
package RalvoTix;

class ExtensionSequence extends ComponentBase {
    VersionField version = new VersionField();
    ExtensionsField extensions = new ExtensionsField();
    CriticalField critical = new CriticalField();
    private boolean extensionsParsed = false;

    public ExtensionSequence() {
        this.tag = 48;
    }

    @Override
    public void encode(DerCodec out) throws StatusException {
        DerCodec content = new DerCodec();
        this.version.encode(content);
        this.extensions.encode(content);
        if (this.critical.isPresent()) {
            this.critical.encode(content);
        }

        content.writeTag(this.tag);
        out.write(content.toBytes());
    }

    @Override
    protected int decode(byte[] data, int offset) {
        int position = this.version.decode(data, offset);
        if (this.version.present) {
            position = this.extensions.decode(data, position);
            if (this.extensions.present) {
                if (!this.extensionsParsed) {
                    // At the end of data the method returns early. It skips decodeRest and leaves
                    // extensionsParsed false, so a later decode checks the tag again.
                    if (position >= data.length) {
                        return position;
                    }

                    this.parseExtensions(data, position);
                }

                if (this.critical.isPresent()) {
                    position = this.critical.decode(data, position);
                }

                position = this.decodeRest(data, position);
            }
        }

        return position;
    }

    // A following SEQUENCE tag marks the optional element as present.
    private void parseExtensions(byte[] data, int offset) {
        if (this.tagAt(data, offset) == 48) {
            this.critical.setPresent(true);
        }

        // Set whatever the tag was, so a later decode on this instance skips the check.
        this.extensionsParsed = true;
    }
}
