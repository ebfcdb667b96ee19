/*
 * Empty class implementing EzcryptEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultEzcryptEventListener implements EzcryptEventListener {
}
