/*
 * A marker interface with no methods, typed as a java.util.EventListener.
 */
package elvovo;

import java.util.EventListener;

public interface AtomsEventListener extends EventListener {
}
