package braravik;

import SelraRen.CertExtensionCore;

/** 
 * <p>A certificate extension, wrapping the engine's extension object.</p>
 * */
public class CertExtension implements Cloneable {

	
 ///////////////////////////////////////////////
 // Private Members                           //
 ///////////////////////////////////////////////
	
 private CertExtensionCore extension = null;
	
 ///////////////////////////////////////////////
 // Constructors and Related Methods          //
 ///////////////////////////////////////////////

 CertExtension(CertExtensionCore extension) {
	 // Stores the given object as is. getExtension returns this same instance to the list.
	 this.extension = extension;
 }
	
 CertExtensionCore getExtension() {
	 return extension;
 }

 /**Clones this object.*/
 public Object clone() throws CloneNotSupportedException {
	 // The copy wraps a clone of the inner object, not the same instance.
	 return new CertExtension((CertExtensionCore)extension.clone());
 }

}
