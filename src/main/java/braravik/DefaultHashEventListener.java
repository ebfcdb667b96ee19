/*
 * Empty class implementing HashEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultHashEventListener implements HashEventListener {
}
