/*
 * Listener interface extending EventListener that declares no methods of its own.
 */
package teltetix;

import java.util.EventListener;

public interface OdataEventListener extends EventListener {
}
