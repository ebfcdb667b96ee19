package renbenor;

/**
 * A default implementation of the SnsEventListener interface.
 *
 */
public class DefaultSnsEventListener
    implements SnsEventListener {
}
