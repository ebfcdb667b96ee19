/*
 * Marker interface extending EventListener; it declares no callback methods.
 */
package elvovo;

public interface IpportsEventListener extends java.util.EventListener {

}
