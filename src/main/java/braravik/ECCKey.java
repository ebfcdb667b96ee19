package braravik;

import SelraRen.ECCKeyCore;

/** 
 * <p>An ECC key, wrapping the engine's key object.</p>
 * */
public class ECCKey implements Cloneable {

	
 ///////////////////////////////////////////////
 // Private Members                           //
 ///////////////////////////////////////////////
	
 private ECCKeyCore key = null;
	
 ///////////////////////////////////////////////
 // Public Constructors and Related Methods   //
 ///////////////////////////////////////////////
 
 /**
  * Constructor for the ECCKey class.
  */
 public ECCKey() {
	// Public construction creates a fresh inner object instead of sharing one.
	key = new ECCKeyCore();
 }

 ECCKey(ECCKeyCore key) {
	 // Stores the given object as is. getKey returns this same instance.
	 this.key = key;
 }
	
 ECCKeyCore getKey() {
	 return key;
 }

 /**Clones this object.*/
 public Object clone() throws CloneNotSupportedException {
	 // The copy wraps a clone of the inner object, not the same instance.
	 return new ECCKey((ECCKeyCore)key.clone());
 }

}
