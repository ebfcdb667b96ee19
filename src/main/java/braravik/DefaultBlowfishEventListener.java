/*
 * Empty class implementing BlowfishEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultBlowfishEventListener implements BlowfishEventListener {
}
