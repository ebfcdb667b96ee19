package RalvoTix;

/**
 * Base of the stream filters.
 */
public class FilterBase {
}
