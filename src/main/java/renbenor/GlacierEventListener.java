package renbenor;

import java.util.EventListener;

/**
 *
 * The GlacierEventListener interface
 */
public interface GlacierEventListener extends EventListener {
}
