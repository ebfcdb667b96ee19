package TorviRen;

/**
 * Base of the block cipher cores that work on a block and a key schedule through static methods.
 */
public abstract class CipherCore {
}
