/*
 * Handler for a widget activity that focuses the search input, asks for the soft keyboard and then
 * starts one follow-up action chosen by the "Act" extra of the activity's launch intent. Any
 * failure, including a missing input view, is logged, and the steps after it are skipped.
 */
package unnamed;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welrerio.panguso.R;
import com.welrerio.panguso.widget.WidgetActivity;

public final class SearchFocusHandler extends android.os.Handler {

    private WidgetActivity activity;

    public SearchFocusHandler(WidgetActivity a) {
        activity = a;
    }

    public final void handleMessage(Message msg) {
        try {
            final View v = activity.findViewById(R.id.searchbar_inputbox);
            v.requestFocus();
            final InputMethodManager mgr = (InputMethodManager) activity.getSystemService("input_method");
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT, and the returned result is only logged.
            final boolean done = mgr.showSoftInput(v, 1);
            ((View) v).requestFocus();
            Log.d("WidgetActivity", "showSoftInput: " + done);
            final Intent i = activity.getIntent();
            if (i != null) {
                // A voice click starts voice search, a logo click runs the second action and a
                // weather click runs the third; an absent or other value does nothing more.
                final String act = i.getStringExtra("Act");
                if ("com.welrerio.panguso.Action.VoickClick".equals(act))
                    activity.searchController.startVoiceSearch();
                else if ("com.welrerio.panguso.Action.LogoClick".equals(act))
                    activity.contentHelper.onSecondAction();
                else if ("com.welrerio.panguso.Action.WeatherClick".equals(act))
                    activity.contentHelper.onThirdAction();
            }
        } catch (Throwable e) {
            Log.e("WidgetActivity", "Exception,", e);
        }
    }
}
