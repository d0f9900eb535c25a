package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public final class NewsItemOptionListener implements View.OnClickListener {
    private MainContentViewNewsHome home;
    private HomeContent item;
    public NewsItemOptionListener(MainContentViewNewsHome home, HomeContent item) {
        super();
        this.home = home;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Any open popup is removed before home is asked to show this item's options.
        if (home.optionPopup != null) {
            home.removeView(home.optionPopup);
            home.optionPopup = null;
        }
        home.share(item);
        
    }
}
