/*
 * Adds no methods of its own beyond extending EventListener.
 */
package renbenor;

import java.util.EventListener;

public interface SqsEventListener extends EventListener
{
}
