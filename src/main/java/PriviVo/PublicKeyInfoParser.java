package PriviVo;

/**
 * Parser for the SubjectPublicKeyInfo ASN.1 structure.
 * 
 * <pre>
 * 
 * SubjectPublicKeyInfo ::= SEQUENCE {
 *   algorithm            AlgorithmIdentifier,
 *   subjectPublicKey     BIT STRING  }
 * </pre>
 * <p>
 * Note: the definitions of the actual subjectPublicKey field depends upon the
 * key type.
 * </p>
 */
class PublicKeyInfoParser extends AsnElement {

    AlgorithmIdentifier algorithmId = new AlgorithmIdentifier();

    // the subject public key bits, interpreted by the algorithm OID
    BitString keyBits = new BitString();

    /**
     * Null until parseFields succeeds. After that it holds an RSA or DSA parser, or keyBits itself
     * for EC keys.
     */
    AsnElement publicKey = null;

    public PublicKeyInfoParser() {
        // set the sequence opcode
        tag = 0x30;
    }

    @Override
    public void encodeTo(DerWriter writer) throws SftpException {
        // Contents go into a separate writer so the sequence header is written once their size is
        // known.
        DerWriter mywriter = new DerWriter();

        algorithmId.encodeTo(mywriter);
        keyBits.encodeTo(mywriter);

        // add the sequence header
        mywriter.writeHeader(tag);

        // add all contents to the sequence
        writer.write(mywriter.toByteArray());
    }

    @Override
    protected int parseFields(byte[] bytes, int off) {

        int latest = algorithmId.parse(bytes, off);

        if (algorithmId.parsed) {
            latest = keyBits.parse(bytes, latest);

            if (keyBits.parsed) {
                // bit string must start with a zero byte, so skip it
                byte[] data = keyBits.data;

                // The first BIT STRING byte counts unused trailing bits. Key data must fill whole
                // bytes, so any non-zero value is rejected.
                if (data[0] != 0) {
                    throw new SftpException(225,
                            "Unrecognized public key format.");
                }

                byte[] data2 = new byte[data.length - 1];
                System.arraycopy(data, 1, data2, 0, data2.length);

                // determine the public data's format based upon the declared
                // algorithm
                if (algorithmId.oid.value
                        .equals("1.2.840.113549.1.1.1")) {
                    // rsaEncryption; the inner key is parsed from data2, which excludes the
                    // leading byte. EC keys below keep that byte.
                    publicKey = new RsaPublicKeyParser();
                    publicKey.parse(data2, 0);
                } else if (algorithmId.oid.value
                        .equals("1.2.840.10040.4.1")) {
                    publicKey = new DsaPublicKeyParser();
                    publicKey.parse(data2, 0);
                } else if (algorithmId.oid.value
                        .equals("1.2.840.10045.2.1")) {
                    // EC keys are kept as the bit string itself
                    publicKey = keyBits;
                } else {
                    // Any other algorithm OID fails the parse instead of keeping unknown key data.
                    throw new SftpException(225,
                            "Unrecognized public key format.");
                }

                latest = finishParse(bytes, latest);

            }
        }

        return latest;
    }
}
