package elvovo;

import RalvoTix.hC;

/**
 * Has no public constructor, so only package code holding an hC creates instances.
 */
public class CertExtension implements Cloneable {
	
	// Internal use only
	
	CertExtension(hC wrapped) { this.wrapped = wrapped; }
	hC getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private hC wrapped = null;
		
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new CertExtension((hC)wrapped.clone());
	}	
}
