/*
 * Declares an event listener type that has no callback methods.
 */
package telrifen;

import java.util.EventListener;

public interface ZcompressEventListener extends EventListener {

}
