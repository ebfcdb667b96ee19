/*
 * Empty class implementing CertmgrEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultCertmgrEventListener implements CertmgrEventListener {
}
