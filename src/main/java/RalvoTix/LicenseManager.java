package RalvoTix;

/**
 * Runtime licence check run by the components before their first operation; it hands on to the
 * one checker all packages share.
 */
public class LicenseManager {
  public static void checkRuntimeKey(int product, Class<?> component, String runtimeKey) {
    WelveDor.LicenseChecker.checkRuntimeKey(product, component, runtimeKey);
  }
}
