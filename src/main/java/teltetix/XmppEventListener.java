package teltetix;

import java.util.EventListener;

/**
 * Declares no methods; it only marks listener types through EventListener.
 */
public interface XmppEventListener extends EventListener {
}
