package braravik;

import SelraRen.ElgamalKeyCore;

/** 
 * <p>An Elgamal key, wrapping the engine's key object.</p>
 * */
public class ElgamalKey implements Cloneable {

	
 ///////////////////////////////////////////////
 // Private Members                           //
 ///////////////////////////////////////////////
	
 private ElgamalKeyCore key = null;
	
 ///////////////////////////////////////////////
 // Public Constructors and Related Methods   //
 ///////////////////////////////////////////////
 
 /**
  * Constructor for the ElgamalKey class.
  */
 public ElgamalKey() {
	// Public construction creates a fresh inner object instead of sharing one.
	key = new ElgamalKeyCore();
 }

 ElgamalKey(ElgamalKeyCore key) {
	 // Stores the given object as is. getKey returns this same instance.
	 this.key = key;
 }
	
 ElgamalKeyCore getKey() {
	 return key;
 }

 /**Clones this object.*/
 public Object clone() throws CloneNotSupportedException {
	 // The copy wraps a clone of the inner object, not the same instance.
	 return new ElgamalKey((ElgamalKeyCore)key.clone());
 }

}
