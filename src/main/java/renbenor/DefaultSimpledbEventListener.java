package renbenor;

/**
 * A default implementation of the SimpledbEventListener interface.
 *
 */
public class DefaultSimpledbEventListener
    implements SimpledbEventListener {
}
