/*
 * Empty interface that declares no methods; it only extends EventListener.
 */
package renbenor;

import java.util.EventListener;

public interface SesEventListener extends EventListener
{
}
