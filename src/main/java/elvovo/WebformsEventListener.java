/*
 * Declares no callbacks and only extends EventListener, so implementing it requires no methods.
 */
package elvovo;

import java.util.EventListener;

public interface WebformsEventListener extends EventListener
{
}
