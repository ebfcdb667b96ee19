/*
 * Listener interface that declares no callbacks, so implementers need to write no methods.
 */
package elvovo;

import java.util.EventListener;

public interface CertmgrEventListener extends EventListener {

}
