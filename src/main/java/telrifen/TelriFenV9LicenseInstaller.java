/*
 * Extends ah with a reader field and a writer field, both initially null.
 */
package telrifen;

import TorviRen.ah;

import java.io.BufferedReader;
import java.io.Writer;

public class TelriFenV9LicenseInstaller extends ah {
    private BufferedReader reader = null;
    private Writer writer = null;
}
