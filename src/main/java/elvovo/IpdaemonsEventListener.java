/*
 * Marker interface extending EventListener; it declares no callback methods.
 */
package elvovo;

public interface IpdaemonsEventListener extends java.util.EventListener {

}
