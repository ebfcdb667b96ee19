package ObnoLin;

/**
 * The namespace prefixes a calendar client has registered; a new one holds none.
 */
public class NamespaceRegistry {

    public NamespaceRegistry() {
    }
}
