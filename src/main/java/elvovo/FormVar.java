/*
 * Wraps a FormVarCore for use in a FormVarList, which wraps and unwraps it through the
 * package-private constructor and getCore; clone copies the core.
 */
package elvovo;

import RalvoTix.FormVarCore;

public class FormVar implements Cloneable {
    private FormVarCore core = null;
    
    public FormVar() {
        core = new FormVarCore();
    }
    
    FormVar(FormVarCore core) {
        this.core = core;
    }
    
    FormVarCore getCore() { return core; }
    
    public Object clone() throws CloneNotSupportedException {
        return new FormVar((FormVarCore) core.clone());
    }
}
