package core;

import WelveDor.LicenseChecker;

/**
 * Base of the product licence installers. The runtime check hands on to the central licence
 * check.
 */
public class LicenseInstaller {

    public LicenseInstaller() {
    }

    /**
     * Verifies the runtime key of a component; throws a RuntimeException when it is refused.
     */
    public static void checkRuntimeKey(int product, Class<?> component, String key) {
        LicenseChecker.checkRuntimeKey(product, component, key);
    }
}
