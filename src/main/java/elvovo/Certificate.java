package elvovo;

import RalvoTix.CertificateCore;

/**
 * Wraps a CertificateCore; package code reads it through getWrapped.
 */
public class Certificate implements Cloneable {
	
	// Internal use only
	
	Certificate(CertificateCore wrapped) { this.wrapped = wrapped; }
	CertificateCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private CertificateCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public Certificate() {
		wrapped = new CertificateCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new Certificate((CertificateCore)wrapped.clone());
	}	
}
