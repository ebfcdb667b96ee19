package PriviVo;

/**
 * Parser for a sequence of three fields, an optional [0] tagged field, two
 * further fields and an optional [1] tagged field.
 */
class ExtendedKeyParser extends AsnElement {

    VersionField version = new VersionField();
    
    AlgorithmField algorithm = new AlgorithmField();
    
    SubjectPublicKeyField subjectPublicKey = new SubjectPublicKeyField();
    
    // optional field 1
    SetOfAttributeValues optionalVersionTag = new SetOfAttributeValues();
    
    UniqueIdField uniqueIdField = new UniqueIdField();
    
    ExtensionsField extensionsField = new ExtensionsField();
    
    // optional field 2
    OptionalTagField optionalTag161 = new OptionalTagField();
    
    // flags to indicate when optional fields were detected
    private boolean versionRead = false;
    private boolean uniqueIdRead = false;

    
    /**
     * 0xA0 and 0xA1 are the context-specific constructed tags [0] and [1]. Both fields start
     * absent until parsing detects them.
     */
    public ExtendedKeyParser() {
        // set the sequence opcode
        tag = 0x30;
        // configure optional fields
        optionalVersionTag.setPresent(false);
        optionalTag161.setPresent(false);
        optionalVersionTag.tag = 0xA0;
        optionalTag161.tag = 0xA1;
    }

    @Override
    public void encodeTo(DerWriter writer) throws SftpException {
        DerWriter mywriter = new DerWriter();

        version.encodeTo(mywriter);
        algorithm.encodeTo(mywriter);
        subjectPublicKey.encodeTo(mywriter);

        // optional field
        if (optionalVersionTag.isPresent()) {
            // The tag is reapplied so the field is always written as [0], whatever it held before.
            optionalVersionTag.setTag(0xA0);
            optionalVersionTag.encodeTo(mywriter);
        }
        
        uniqueIdField.encodeTo(mywriter);
        
        extensionsField.encodeTo(mywriter);
        

        // optional field
        if (optionalTag161.isPresent()) {
            optionalTag161.setTag(0xA1);
            optionalTag161.encodeTo(mywriter);
        }
        
        // add the sequence header
        mywriter.writeHeader(tag);

        // add all contents to the sequence
        writer.write(mywriter.toByteArray());
    }

    @Override
    protected int parseFields(byte[] bytes, int off) {

        int latest = version.parse(bytes, off);

        if (version.parsed) {
            latest = algorithm.parse(bytes, latest);

            if (algorithm.parsed) {
                latest = subjectPublicKey.parse(bytes, latest);

                if (subjectPublicKey.parsed) {
                    // optional field - no need to read when end of sequence
                    // reached
                    if (!versionRead) {
                        // Detection runs once per object because versionRead stays true
                        // afterwards, so reusing the parser keeps the first presence result. If
                        // the data ends right after the third field, parsing returns here without
                        // finishParse and the later fields stay unparsed.
                        if (latest < bytes.length) {
                            detectVersionTag(bytes, latest);
                        }
                        else {
                            return latest;
                        }
                    }
                    if (optionalVersionTag.isPresent()) {
                        latest = optionalVersionTag.parse(bytes, latest);
                    }

                    latest = uniqueIdField.parse(bytes, latest);

                    if (uniqueIdField.parsed) {
                        latest = extensionsField.parse(bytes, latest);

                        if (extensionsField.parsed) {
                            // The [1] field is probed only when bytes remain. uniqueIdRead guards
                            // this probe once, just as versionRead guards the [0] one.
                            if (latest < bytes.length) {
                                // optional field
                                if (!uniqueIdRead) {
                                    detectExtensionTag(bytes, latest);
                                }
                                if (optionalTag161.isPresent()) {
                                    latest = optionalTag161.parse(bytes, latest);
                                }
                            }
                            latest = finishParse(bytes, latest);
                        }
                    }
                }
            }
        }

        return latest;
    }
    
    /**
     * Only presence is set and the offset isn't advanced, so parse then reads the tagged field
     * from the same position.
     */
    protected void detectVersionTag(byte[] bytes, int off) {
        // depends upon the leading byte for the rest of the structure
        if (peekTag(bytes, off) == 0xA0) {
            this.optionalVersionTag.setPresent(true);
        }
        else {
            this.optionalVersionTag.setPresent(false);
        }
        // indicate that detection has already been done
        versionRead = true;
    }
    
    protected void detectExtensionTag(byte[] bytes, int off) {
        // depends upon the leading byte for the rest of the structure
        if (peekTag(bytes, off) == 0xA1) {
            this.optionalTag161.setPresent(true);
        }
        else {
            this.optionalTag161.setPresent(false);
        }
        // indicate that detection has already been done
        uniqueIdRead = true;
    }    

}
