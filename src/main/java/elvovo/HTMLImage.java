/*
 * Wraps an HTMLImageCore so lists can wrap and unwrap it through the package-private constructor
 * and getCore; clone builds a new wrapper around a copied core.
 */
package elvovo;

import RalvoTix.HTMLImageCore;

public class HTMLImage implements Cloneable {
    private HTMLImageCore core = null;
    
    public HTMLImage() {
        core = new HTMLImageCore();
    }
    
    HTMLImage(HTMLImageCore core) {
        this.core = core;
    }
    
    HTMLImageCore getCore() { return core; }
    
    public Object clone() throws CloneNotSupportedException {
        return new HTMLImage((HTMLImageCore) core.clone());
    }
}
