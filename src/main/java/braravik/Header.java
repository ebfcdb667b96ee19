package braravik;

import SelraRen.HeaderCore;

/** 
 * <p>A header, wrapping the engine's header object.</p>
 * */
public class Header implements Cloneable {

	
 ///////////////////////////////////////////////
 // Private Members                           //
 ///////////////////////////////////////////////
	
 private HeaderCore header = null;
	
 ///////////////////////////////////////////////
 // Public Constructors and Related Methods   //
 ///////////////////////////////////////////////
 
 /**
  * Constructor for the Header class.
  */
 public Header() {
	// Public construction creates a fresh inner object instead of sharing one.
	header = new HeaderCore();
 }

 Header(HeaderCore header) {
	 // Stores the given object as is. getHeader returns this same instance.
	 this.header = header;
 }
	
 HeaderCore getHeader() {
	 return header;
 }

 /**Clones this object.*/
 public Object clone() throws CloneNotSupportedException {
	 // The copy wraps a clone of the inner object, not the same instance.
	 return new Header((HeaderCore)header.clone());
 }

}
