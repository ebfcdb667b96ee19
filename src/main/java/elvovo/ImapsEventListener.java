/*
 * Marker interface extending EventListener; it declares no callback methods.
 */
package elvovo;

public interface ImapsEventListener extends java.util.EventListener {

}
