/*
 * Sends news list actions back to the news home view: it opens an item's URL through the home
 * controller or shows the option popup for an item.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public class NewsActionHandler {
    final MainContentViewNewsHome home;
    
    public NewsActionHandler(MainContentViewNewsHome home) {
        this.home = home;
    }
    
    public void openItem(HomeContent item) { 
        Log.d("MainContentViewNewsHome", "onClickTitle");
        if (item != null && item.url != null && item.url.length() > 0
                && home.controller != null) {
            String url = item.url;
            if (!url.toLowerCase().startsWith("http"))
                url = (new StringBuilder()).append("http://").append(url)
                        .toString();
            home.controller.showMessage(url);
        }
    }

    public void showOptions( View view,  HomeContent item) {
        Log.d("MainContentViewNewsHome", "onClickOption");
        home.showOptionPopup(view, item);
    }

}
