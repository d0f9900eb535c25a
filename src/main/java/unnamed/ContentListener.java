/*
 * Base listener whose callbacks all do nothing; subclasses override only the events they need.
 */
package unnamed;

public class ContentListener {

    public void onStart() {
    }

    public void onError(int code, String msg) {
    }

    public void onSuccess(String url) {
    }

    public void onResult(boolean suc, String msg, int size) {
    }
}
