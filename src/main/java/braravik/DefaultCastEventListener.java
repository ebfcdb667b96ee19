/*
 * Empty class implementing CastEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultCastEventListener implements CastEventListener {
}
