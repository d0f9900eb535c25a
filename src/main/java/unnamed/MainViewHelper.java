/*
 * Empty class whose handler constructor ignores its argument and only calls the no-argument one.
 */
package unnamed;

public class MainViewHelper {

    public MainViewHelper() {
    }

    MainViewHelper(MainViewHandler handler) {
        this();
    }
}
