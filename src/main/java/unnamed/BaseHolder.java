/*
 * Empty base type whose package constructor ignores the handler it receives.
 */
package unnamed;

public class BaseHolder {

    public BaseHolder() {
    }

    BaseHolder(MainViewHandler handler) {
        this();
    }
}
