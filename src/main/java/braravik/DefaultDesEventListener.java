/*
 * Empty class implementing DesEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultDesEventListener implements DesEventListener {
}
