/*
 * Empty class implementing EzrandEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultEzrandEventListener implements EzrandEventListener {
}
