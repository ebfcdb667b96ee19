package braravik;

import SelraRen.gQ;

/** 
 * <p>A certificate extension, wrapping the engine's extension object.</p>
 * */
public class CertExtension implements Cloneable {

	
 ///////////////////////////////////////////////
 // Private Members                           //
 ///////////////////////////////////////////////
	
 private gQ extension = null;
	
 ///////////////////////////////////////////////
 // Constructors and Related Methods          //
 ///////////////////////////////////////////////

 CertExtension(gQ extension) {
	 // Stores the given object as is. getExtension returns this same instance to the list.
	 this.extension = extension;
 }
	
 gQ getExtension() {
	 return extension;
 }

 /**Clones this object.*/
 public Object clone() throws CloneNotSupportedException {
	 // The copy wraps a clone of the inner object, not the same instance.
	 return new CertExtension((gQ)extension.clone());
 }

}
