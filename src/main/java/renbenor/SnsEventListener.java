/*
 * Empty interface; its only member is what it inherits from EventListener.
 */
package renbenor;

import java.util.EventListener;

public interface SnsEventListener extends EventListener
{
}
