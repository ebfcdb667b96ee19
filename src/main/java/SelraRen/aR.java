package SelraRen;

import WelveDor.LicenseChecker;

/**
 * The runtime licence check of this package's components. It hands on to the shared check.
 */
public class aR
{
	public aR()
	{
	}

	/**
	 * Throws a RuntimeException unless the runtime key is accepted for the product.
	 */
	public static void checkRuntimeKey(int product, Class<?> cls, String key)
	{
		LicenseChecker.checkRuntimeKey(product, cls, key);
	}
}
