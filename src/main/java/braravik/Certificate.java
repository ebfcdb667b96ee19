package braravik;

import SelraRen.CertificateCore;

/** 
 * <p>A certificate, wrapping the engine's certificate object.</p>
 * */
public class Certificate implements Cloneable {

	
 ///////////////////////////////////////////////
 // Private Members                           //
 ///////////////////////////////////////////////
	
 private CertificateCore certificate = null;
	
 ///////////////////////////////////////////////
 // Public Constructors and Related Methods   //
 ///////////////////////////////////////////////
 
 /**
  * Constructor for the Certificate class.
  */
 public Certificate() {
	// A public no-argument construction creates its own fresh inner object.
	certificate = new CertificateCore();
 }

 Certificate(CertificateCore certificate) {
	 // Stores the given object as is. getCertificate returns that same instance.
	 this.certificate = certificate;
 }
	
 CertificateCore getCertificate() {
	 return certificate;
 }

 /**Clones this object.*/
 public Object clone() throws CloneNotSupportedException {
	 // The copy wraps a clone of the inner object, not the same instance.
	 return new Certificate((CertificateCore)certificate.clone());
 }

}
