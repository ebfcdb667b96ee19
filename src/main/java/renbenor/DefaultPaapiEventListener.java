package renbenor;

/**
 * A default implementation of the PaapiEventListener interface.
 *
 */
public class DefaultPaapiEventListener
    implements PaapiEventListener {
}
