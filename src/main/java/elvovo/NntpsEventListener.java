/*
 * Empty listener interface extending EventListener; it declares no callback methods.
 */
package elvovo;

import java.util.EventListener;

public interface NntpsEventListener extends EventListener
{
}
