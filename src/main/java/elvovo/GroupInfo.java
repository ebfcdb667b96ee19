/*
 * Wraps a GroupInfoCore for use in a GroupInfoList, which wraps and unwraps it through the
 * package-private constructor and getCore; clone copies the core.
 */
package elvovo;

import RalvoTix.GroupInfoCore;

public class GroupInfo implements Cloneable {
    private GroupInfoCore core = null;
    
    public GroupInfo() {
        core = new GroupInfoCore();
    }
    
    GroupInfo(GroupInfoCore core) {
        this.core = core;
    }
    
    GroupInfoCore getCore() { return core; }
    
    public Object clone() throws CloneNotSupportedException {
        return new GroupInfo((GroupInfoCore) core.clone());
    }
}
