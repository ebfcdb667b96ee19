/*
 * Extends LicenseInstallerBase with a buffered reader field and a writer field, both initially
 * null.
 */
package teltetix;

import ObnoLin.LicenseInstallerBase;

public class TelteTixV9LicenseInstaller extends LicenseInstallerBase {
	private java.io.BufferedReader reader = null;
	private java.io.Writer writer = null;
	
}
