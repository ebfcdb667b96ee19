package braravik;

import SelraRen.DSAKeyCore;

/** 
 * <p>A DSA key, wrapping the engine's key object.</p>
 * */
public class DSAKey implements Cloneable {

	
 ///////////////////////////////////////////////
 // Private Members                           //
 ///////////////////////////////////////////////
	
 private DSAKeyCore key = null;
	
 ///////////////////////////////////////////////
 // Public Constructors and Related Methods   //
 ///////////////////////////////////////////////
 
 /**
  * Constructor for the DSAKey class.
  */
 public DSAKey() {
	// Public construction creates a fresh inner object instead of sharing one.
	key = new DSAKeyCore();
 }

 DSAKey(DSAKeyCore key) {
	 // Stores the given object as is. getKey returns this same instance.
	 this.key = key;
 }
	
 DSAKeyCore getKey() {
	 return key;
 }

 /**Clones this object.*/
 public Object clone() throws CloneNotSupportedException {
	 // The copy wraps a clone of the inner object, not the same instance.
	 return new DSAKey((DSAKeyCore)key.clone());
 }

}
