package PriviVo;

import java.math.BigInteger;

/**
 * Decodes a DER encoded DSA private key.
 */
class DsaPrivateKeyDecoder extends DsaKey {
	
	/**
	 * Constructs a new DsaPrivateKeyDecoder from the provided encoded data.
	 * @param encoded the DER encoded key data.
	 * @param password a password string passed on to the key.
	 */
	DsaPrivateKeyDecoder(byte[] encoded, String password) {
		try {
			Asn1Buffer content = new Asn1Buffer(encoded);
			try {
				content.readTag();
				content.readLength();
			} catch(Exception e) {
				throw new SshException(280, "Error decoding key: password was incorrect.");
			}
		    byte[] octetStringDer = content.readValue();
		    Asn1Buffer params;
		    if((content.getLastTag() & 0x10) == 16){
		    	// the parameters are nested inside a sequence
		    	Asn1Buffer octetsSeq = new Asn1Buffer(octetStringDer);
		    	octetsSeq.skip();
		    	params = new Asn1Buffer(octetsSeq.readValue());
		    	octetStringDer = params.readValue();
		    }
		    else {
		    	params = content;
		    }
		    if((params.getLastTag() & 2) != 2) {
		    	throw new SshException(280, "Unknown ASN.1 format for DSA key.");
		    }
		    
	    	this.p = new BigInteger(1, octetStringDer);
	    	this.q = new BigInteger(1, params.readValue());
	    	this.g = new BigInteger(1, params.readValue());
	    	octetStringDer = content.readValue();
	    	if((content.getLastTag() & 4) == 4){
	    		// the key value is wrapped in an octet string
	    		content = new Asn1Buffer(octetStringDer);
	        	octetStringDer = content.readValue();
	    	}
	        if((content.getLastTag() & 2) != 2){
	          throw new SshException(280, "Unknown ASN.1 format for DSA key.");
	        }
		    if(content.hasMore() == true){
		      this.y = new BigInteger(1, octetStringDer);
		      octetStringDer = content.readValue();
		      if((content.getLastTag() & 2) != 2){
		        throw new SshException(280, "Unknown ASN.1 format for DSA key.");
		      }
		    }
	    	this.x = new BigInteger(1, octetStringDer);
	    } catch (Exception e) {
	      throw new SshException(280, "Error decoding key: password was incorrect.");
	    }
	    this.setPassword(password);
	}
}
