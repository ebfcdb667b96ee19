package elvovo;

import RalvoTix.CertExtensionCore;

/**
 * Has no public constructor, so only package code holding a CertExtensionCore creates instances.
 */
public class CertExtension implements Cloneable {
	
	// Internal use only
	
	CertExtension(CertExtensionCore wrapped) { this.wrapped = wrapped; }
	CertExtensionCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private CertExtensionCore wrapped = null;
		
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new CertExtension((CertExtensionCore)wrapped.clone());
	}	
}
