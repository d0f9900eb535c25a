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
        // The options popup is removed before the item is shared, so it does not stay above the list.
        if (home.optionPopup != null) {
            home.removeView(home.optionPopup);
            home.optionPopup = null;
        }
        home.share(item);
        
    }
}
