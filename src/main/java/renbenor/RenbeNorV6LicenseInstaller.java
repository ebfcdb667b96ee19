/*
 * LicenseInstaller subclass adding a reader and writer field, both starting null.
 */
package renbenor;

import core.LicenseInstaller;

public class RenbeNorV6LicenseInstaller extends LicenseInstaller
{
   private java.io.BufferedReader reader = null;
   private java.io.Writer writer = null;
}
