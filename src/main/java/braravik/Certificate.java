package braravik;

import SelraRen.fJ;

/** 
 * <p>A certificate, wrapping the engine's certificate object.</p>
 * */
public class Certificate implements Cloneable {

	
 ///////////////////////////////////////////////
 // Private Members                           //
 ///////////////////////////////////////////////
	
 private fJ certificate = null;
	
 ///////////////////////////////////////////////
 // Public Constructors and Related Methods   //
 ///////////////////////////////////////////////
 
 /**
  * Constructor for the Certificate class.
  */
 public Certificate() {
	// A public no-argument construction creates its own fresh inner object.
	certificate = new fJ();
 }

 Certificate(fJ certificate) {
	 // Stores the given object as is. getCertificate returns that same instance.
	 this.certificate = certificate;
 }
	
 fJ getCertificate() {
	 return certificate;
 }

 /**Clones this object.*/
 public Object clone() throws CloneNotSupportedException {
	 // The copy wraps a clone of the inner object, not the same instance.
	 return new Certificate((fJ)certificate.clone());
 }

}
