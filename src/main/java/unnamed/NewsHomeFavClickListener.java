/*
 * Click handler bound to one news home item. It closes the home view's option popup if one is
 * open, then asks the home view to add the captured item to the favourites.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public final class NewsHomeFavClickListener implements View.OnClickListener {

    private MainContentViewNewsHome home;
    private HomeContent item;

    public NewsHomeFavClickListener(MainContentViewNewsHome newshome,
            HomeContent content) {
        home = newshome;
        item = content;
    }

    @Override
    public final void onClick(View view) {
        // Any open popup is closed before the item is added to the favourites, so it does not stay
        // above the list.
        if (home.optionPopup != null) {
            home.removeView(home.optionPopup);
            home.optionPopup = null;
        }
        home.addFavorite(item);
    }

}
