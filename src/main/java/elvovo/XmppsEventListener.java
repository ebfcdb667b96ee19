/*
 * Marker interface extending EventListener, declaring no methods of its own.
 */
package elvovo;

import java.util.EventListener;

public abstract interface XmppsEventListener extends EventListener {
}
