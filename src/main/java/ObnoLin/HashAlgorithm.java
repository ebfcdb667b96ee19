package ObnoLin;

/**
 * A message digest a crypto provider hands out by name.
 */
public abstract class HashAlgorithm {
}
