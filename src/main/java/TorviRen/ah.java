package TorviRen;

/**
 * Runtime licence check of this package's components. It hands on to the common check in
 * WelveDor, which throws a RuntimeException when the key is refused.
 */
public class ah {
	public static void checkRuntimeKey(int product, Class<?> component, String key) {
		WelveDor.LicenseChecker.checkRuntimeKey(product, component, key);
	}
}
