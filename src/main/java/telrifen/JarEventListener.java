/*
 * Marker interface extending EventListener, declaring no methods of its own.
 */
package telrifen;

import java.util.EventListener;

public abstract interface JarEventListener extends EventListener {
}
