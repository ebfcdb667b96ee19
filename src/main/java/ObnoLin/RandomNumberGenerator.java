package ObnoLin;

/**
 * A random number source a crypto provider hands out by name.
 */
public abstract class RandomNumberGenerator {
}
