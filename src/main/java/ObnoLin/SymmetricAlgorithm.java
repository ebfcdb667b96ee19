package ObnoLin;

/**
 * A symmetric cipher a crypto provider hands out by name.
 */
public abstract class SymmetricAlgorithm {
}
