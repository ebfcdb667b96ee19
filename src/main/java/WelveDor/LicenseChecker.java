package WelveDor;

import java.nio.charset.StandardCharsets;

/**
 * The runtime licence check every component runs before its first operation. The key is verified
 * with {@link LicenseCrypto#LIC_VERIFY_RTKEY}; anything but its success code refuses the key.
 * The other packages' checkers hand on to this one.
 */
public class LicenseChecker {
    public static void checkRuntimeKey(int productId, Class<?> component, String runtimeKey) {
        int result;
        try {
            byte[] key = runtimeKey == null ? null : (runtimeKey + "\0").getBytes(StandardCharsets.US_ASCII);
            result = LicenseCrypto.LIC_VERIFY_RTKEY(key, new byte[0], 0);
        } catch (RuntimeException e) {
            throw new RuntimeException("The runtime license of " + component.getSimpleName()
                    + " (product " + productId + ") could not be verified.", e);
        }
        if (result != 0) {
            throw new RuntimeException("The runtime license of " + component.getSimpleName()
                    + " (product " + productId + ") is not valid (code " + result + ").");
        }
    }
}
