package braravik;

import java.util.EventListener;

/**
 * Marker interface with no methods, so listeners get no callbacks from it.
 */
public interface Rc4EventListener extends EventListener {	
}
