package TorviRen;

/**
 * The licence check under the name the components call; checkRuntimeKey is inherited from ah.
 */
public class LicenseChecker extends ah {
}
