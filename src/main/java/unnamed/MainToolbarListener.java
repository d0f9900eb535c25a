/*
 * Maps the bottom toolbar's buttons onto MainViewHandler. Back and forward call its history
 * methods, and home shows the selected tab's start view. Font opens a size dialog whose choice and
 * cancel listeners reach back through owner. Refresh reloads whichever view is on top.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;

final class MainToolbarListener extends ToolbarListener {
	/**
	 * Package-visible so that FontSizeChoiceListener can reach the handler's activity and views
	 * through it.
	 */
	final MainViewHandler owner;

	MainToolbarListener(MainViewHandler handler) {
        owner = handler;
    }

    @Override
    public final void onPrev() {
    	owner.goBack();
    }

    @Override
    public final void onFont() {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setTitle(R.string.setting_font_size_title);
        // The stored text size is used as the preselected index, so sizes are kept as positions in
        // the font-size array; FontSizeChoiceListener stores the picked index back the same way.
        builder.setSingleChoiceItems(R.array.setting_font_size,
                AppConfig.getInstance(owner.activity).textSize,
                new FontSizeChoiceListener(this));
        builder.setNegativeButton(R.string.btn_cancel, new FontSizeCancelListener(this));
        builder.create().show();
    }

    @Override
    public final void onNext() {
    	owner.goForward();
    }

    @Override
    public final void onHome() {
        Log.d("MainViewHandler", "onClickHome");
        owner.switchTab();
    }

    @Override
    public final void onRefresh() {
        // A web view that is not GONE takes priority; only when it is null or GONE does refresh
        // fall through to the selected tab's own views.
        if (owner.webView != null && View.GONE != owner.webView.getVisibility()) {
            owner.webView.refreshPage();
        } else {
            int id = owner.tabState.selectedTab;
            // The switch has no default, so a tab id not listed here, such as the music tab,
            // refreshes nothing unless a web page is showing.
            switch (id) {
            case R.id.tab_news:
            	// The news tab checks the subject page first, then the search results, and reloads
            	// the news home only when neither is showing.
            	if (View.GONE != owner.subjectHome.getVisibility()) {
                    owner.subjectHome.refresh();
                } else {
                	if (View.GONE != owner.newsSearchResult.getVisibility()) {
                		owner.newsSearchResult.reload();
                    } else {
                        owner.newsHome.reload();
                    }
                }
            	break;
            case R.id.tab_webpage:
                if (View.GONE != owner.webSearchResult.getVisibility()) {
                    owner.webSearchResult.reload();
                } else {
                    owner.webHome.reload();
                }
                break;
            case R.id.tab_pic:
            	Log.i("MainViewHandler", "tab_pic");
            	if (View.GONE != owner.picSearchResult.getVisibility()) {
                    owner.picSearchResult.researchKeyword();
                } else {
                	owner.picHome.reloadTabs();
                }
                break;
            case R.id.tab_book:
            	if (View.GONE != owner.bookSearchResult.getVisibility()) {
                    owner.bookSearchResult.reloadSearch();
                } else {
                	owner.bookHome.reload();
                }
            	break;
            }
        }
    }
}
