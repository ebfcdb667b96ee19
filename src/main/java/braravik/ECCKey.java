package braravik;

import SelraRen.bn;

/** 
 * <p>An ECC key, wrapping the engine's key object.</p>
 * */
public class ECCKey implements Cloneable {

	
 ///////////////////////////////////////////////
 // Private Members                           //
 ///////////////////////////////////////////////
	
 private bn key = null;
	
 ///////////////////////////////////////////////
 // Public Constructors and Related Methods   //
 ///////////////////////////////////////////////
 
 /**
  * Constructor for the ECCKey class.
  */
 public ECCKey() {
	// Public construction creates a fresh inner object instead of sharing one.
	key = new bn();
 }

 ECCKey(bn key) {
	 // Stores the given object as is. getKey returns this same instance.
	 this.key = key;
 }
	
 bn getKey() {
	 return key;
 }

 /**Clones this object.*/
 public Object clone() throws CloneNotSupportedException {
	 // The copy wraps a clone of the inner object, not the same instance.
	 return new ECCKey((bn)key.clone());
 }

}
