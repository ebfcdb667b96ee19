package ObnoLin;

/**
 * Engine record behind a public list item; the item creates and clones it.
 */
public class ODataSchemaPropertyCore extends ListEntry {

    public ODataSchemaPropertyCore() {
    }
}
