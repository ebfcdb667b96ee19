/*
 * Declares no methods, so implementing it only adds the EventListener type.
 */
package renbenor;

import java.util.EventListener;

public interface SimpledbEventListener extends EventListener
{
}
