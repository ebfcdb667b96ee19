package ObnoLin;

/**
 * A keyed message digest (MAC) a crypto provider hands out by name.
 */
public abstract class KeyedHashAlgorithm {
}
