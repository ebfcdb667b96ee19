/*
 * Empty class implementing DsaEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultDsaEventListener implements DsaEventListener {
}
