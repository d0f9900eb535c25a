/*
 * Forwards a news text to the home view's controller, which shows it as a message. home must be
 * set, by the constructor or directly, before showNewsText is called.
 */
package unnamed;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public class NewsHomeBridge {
    public MainContentViewNewsHome home;

    public NewsHomeBridge() {
    }

    public NewsHomeBridge(MainContentViewNewsHome h) {
        home = h;
    }

    public void showNewsText(String text) {
        home.controller.showMessage(text);
    }
}
