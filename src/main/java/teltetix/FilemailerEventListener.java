/*
 * Marker interface with no methods, typed as a java.util.EventListener.
 */
package teltetix;

public interface FilemailerEventListener extends java.util.EventListener {	

	

	

	

}
