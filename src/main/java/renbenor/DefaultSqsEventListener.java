package renbenor;

/**
 * A default implementation of the SqsEventListener interface.
 *
 */
public class DefaultSqsEventListener
    implements SqsEventListener {
}
