package ObnoLin;

/**
 * Engine record behind a public list item; the item creates and clones it.
 */
public class ProxyCore extends ListEntry {

    public ProxyCore() {
    }
}
