package renbenor;

/**
 * A default implementation of the GlacierEventListener interface.
 *
 */
public class DefaultGlacierEventListener
    implements GlacierEventListener {
}
