/*
 * Click listener that does nothing on click and does not keep the activity passed in.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.widget.WidgetActivity;

public final class NoOpClickListener4 implements View.OnClickListener {

    public NoOpClickListener4(WidgetActivity a) {
    }

    public final void onClick(View v) {
    }
}
