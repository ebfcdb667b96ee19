/*
 * Empty marker interface extending EventListener, with no methods declared.
 */
package elvovo;

import java.util.EventListener;

public interface SmppsEventListener extends EventListener {
}
