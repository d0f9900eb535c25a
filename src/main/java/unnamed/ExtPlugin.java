/*
 * Base for plugins driven by a Bundle; keeps the IfcEnv host whose activity subclasses use.
 */
package unnamed;

import android.os.Bundle;

public abstract class ExtPlugin {
    IfcEnv host;

    public ExtPlugin(IfcEnv host) {
        this.host = host;
    }

    /**
     * 处理plugin传来的bundle
     */
    public abstract String handle(Bundle bundle);

}
