/*
 * Subclass of aR that adds a reader and a writer field, both starting as null.
 */
package braravik;

import SelraRen.aR;

import java.io.BufferedReader;
import java.io.Writer;

public class BraraVikV9LicenseInstaller extends aR {
 private BufferedReader reader = null;
 private Writer writer = null;
}
