/*
 * Extends LicenseManager with reader and writer fields, both starting null.
 */
package elvovo;

import RalvoTix.LicenseManager;

import java.io.BufferedReader;
import java.io.Writer;

public class TelteTixSSLV9LicenseInstaller extends LicenseManager {
    private BufferedReader reader = null;
    private Writer writer = null;
}
