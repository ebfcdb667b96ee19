package renbenor;

import java.util.EventListener;

/**
 *
 * The Ec2EventListener interface
 */
public interface Ec2EventListener extends EventListener {
}
