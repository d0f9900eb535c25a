/*
 * Empty holder whose constructor accepts a MainViewHandler but keeps no reference to it.
 */
package unnamed;

public class MainViewBridge {

    MainViewBridge(MainViewHandler handler) {
    }

}
