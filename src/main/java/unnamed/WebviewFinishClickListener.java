/*
 * Click listener that holds the WebviewActivity it closes. It can be set on any view, and the
 * clicked view is ignored.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.common.WebviewActivity;

public final class WebviewFinishClickListener
	implements View.OnClickListener
{

    private WebviewActivity activity;

    public WebviewFinishClickListener(WebviewActivity webviewactivity)
    {
        activity = webviewactivity;
    }

    /**
     * Any click closes the web view activity by finishing it.
     */
    public final void onClick(View view)
    {
        activity.finish();
    }
}
