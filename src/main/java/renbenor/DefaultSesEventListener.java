package renbenor;

/**
 * A default implementation of the SesEventListener interface.
 *
 */
public class DefaultSesEventListener
    implements SesEventListener {
}
