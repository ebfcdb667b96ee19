/*
 * Empty class implementing ElgamalEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultElgamalEventListener implements ElgamalEventListener {
}
