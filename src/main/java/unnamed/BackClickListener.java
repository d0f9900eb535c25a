/*
 * Closes the subscription list screen when its view is clicked, by finishing the activity passed
 * in.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguSubListActivity;

public final class BackClickListener implements View.OnClickListener {
    private MyPanguSubListActivity activity;

    public BackClickListener(MyPanguSubListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
