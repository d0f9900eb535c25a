package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class FontSizeChoiceListener implements DialogInterface.OnClickListener {
    private MainToolbarListener owner;

	FontSizeChoiceListener(MainToolbarListener listener) {
        owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.d("MainViewHandler", "click: " + which);
        AppConfig.getInstance(owner.owner.activity).textSize = which;
        AppConfig.getInstance(owner.owner.activity).saveToProvider(owner.owner.activity.getContentResolver());

        // The web view exists only after MainViewHandler has created it on demand, so it may be
        // null here.
        if (owner.owner.webView != null) {
            owner.owner.webView.setTextSize(which);
        }
        owner.owner.newsHome.setTextSize(which);
        owner.owner.newsSearchResult.setTextSize(which);
        owner.owner.webHome.setTextSize(which);
        owner.owner.webSearchResult.setTextSize(which);
        owner.owner.subjectHome.setTextSize(which);
        // The picture home gets no size value; it rebuilds its tabs by calling populateTabs.
        owner.owner.picHome.populateTabs();
        owner.owner.bookHome.setTextSize(which);
        owner.owner.bookSearchResult.setTextSize(which);

        dialog.dismiss();
    }
}
