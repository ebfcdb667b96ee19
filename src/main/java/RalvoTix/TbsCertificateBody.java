/*
 * Encodes and decodes a certificate body as a DER SEQUENCE (tag 48) whose fields appear in a fixed
 * order. encode writes each component into a scratch buffer, adds extensions under tag 0xA3 only
 * when marked present, then wraps the body with the sequence tag and writes it out. decodeContent
 * reads the fields in the same order, each step running only after the previous one reports
 * decoded, and after subjectUniqueId it peeks one tag to decide whether extensions follow.
 */
package RalvoTix;

class TbsCertificateBody extends ComponentBase 
{
  
    VersionComponent version = new VersionComponent();
    RawComponent serialNumber = new RawComponent();
    RawComponent signature = new RawComponent();
    RawComponent issuer = new RawComponent();
    RawComponent validity = new RawComponent();
    RawComponent subject = new RawComponent();
    RawComponent subjectPublicKey = new RawComponent();
    RawComponent issuerUniqueId = new RawComponent();
    RawComponent subjectUniqueId = new RawComponent();
    OptionalComponent extensions = new OptionalComponent();  // optional

    /**
     * Once set, later decodeContent calls on the same object reuse the earlier presence decision
     * instead of peeking again.
     */
    private boolean tagChecked = false;
    
    public TbsCertificateBody() {
        tag = 48;
    }
    
    @Override
	public void encode( DerBuffer p ) throws StatusException
    {
        DerBuffer body = new DerBuffer();

        version.encode( body );
        serialNumber.encode( body );
        signature.encode( body );
        issuer.encode( body );
        validity.encode( body );
        subject.encode( body );
        subjectPublicKey.encode( body );
        issuerUniqueId.encode( body );
        subjectUniqueId.encode( body );
        
        if ( extensions.isPresent() ) {
        	// Extensions are always written with tag 0xA3, even when they were decoded from a bare
        	// sequence tag.
        	extensions.setTag( 0xA3 );
        	extensions.encode( body );
        }
        
        body.wrap( tag );
        p.write( body.toByteArray() );
    }
    
    /**
     * If any component reports not decoded, the remaining steps and endDecode are skipped, and the
     * offset comes back as that component left it.
     */
    @Override
    protected int decodeContent(byte[] r, int i) {
        
        // Version
        i = version.decode(r, i);

        // SerialNumber
        if ( version.decoded ) {
            i = serialNumber.decode(r, i);

            // Signature
            if ( serialNumber.decoded ) {
                i = signature.decode(r, i);

                // Issuer
                if ( signature.decoded ) {
                    i = issuer.decode(r, i);

                    // Validity
                    if ( issuer.decoded ) {
                        i = validity.decode(r, i);

                        // Subject
                        if ( validity.decoded ) {
                            i = subject.decode(r, i);

                            // SubjectPublicKeyInfo
                            if ( subject.decoded ) {
                                i = subjectPublicKey.decode(r, i);

                                // IssuerUniqueID
                                if ( subjectPublicKey.decoded ) {
                                    i = issuerUniqueId.decode(r, i);

                                    // SubjectUniqueID
                                    if ( issuerUniqueId.decoded ) {
                                        i = subjectUniqueId.decode(r, i);

                                        // Extensions
                                        if ( subjectUniqueId.decoded ) {
                                            
                                            if ( !tagChecked ) {
                                                // With no bytes left after subjectUniqueId there are
                                                // no extensions, and decoding finishes at once.
                                                if ( i >= r.length ) return endDecode(r, i);
                                                
                                                checkSequenceTag( r, i );
                                            }
                                            
                                            if ( extensions.isPresent() )
                                            	i = extensions.decode(r, i);
                                            
                                            i = endDecode(r, i);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return i;
    }
    
    private void checkSequenceTag(byte[] r, int i) {
        int nextTag = peekTag( r, i );
        // Either a plain SEQUENCE tag or context tag 0xA3 counts as extensions being present.
        if ( nextTag == 48 || nextTag == 0xA3 ) extensions.setPresent( true );

        tagChecked = true;
    }
}
