package renbenor;

import java.util.EventListener;

/**
 *
 * The AmazonrequestEventListener interface
 */
public interface AmazonrequestEventListener extends EventListener {
}
