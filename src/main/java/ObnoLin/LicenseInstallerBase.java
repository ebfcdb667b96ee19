package ObnoLin;

/**
 * Runtime licence check of the components; hands the check on to the shared checker.
 */
public class LicenseInstallerBase {

    public LicenseInstallerBase() {
    }

    public static void checkRuntimeKey(int product, Class<?> cls, String key) {
        WelveDor.LicenseChecker.checkRuntimeKey(product, cls, key);
    }
}
