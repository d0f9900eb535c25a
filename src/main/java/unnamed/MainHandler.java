/*
 * UI-thread handler that turns page-load messages into progress indicator changes on the web
 * content view, using the view's sessionActive flag to decide whether the loading indicator is
 * shown.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewWeb;

public final class MainHandler extends Handler {
	private MainContentViewWeb content;

	public MainHandler(MainContentViewWeb web) {
		super();
		this.content = web;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
				case 1030:
					// Message 1030 is posted 200 ms after a page starts, and the flag is checked
					// again here, so a page that already finished within that delay gets no
					// indicator.
					if (content.sessionActive) {
						content.showProgress(true, R.string.load);
					}
					break;

				// Message 1020 is posted 200 ms after a page finishes: progress is hidden unless
				// another load began in the meantime, in which case the indicator stays shown.
				case 1020:
					if (!content.sessionActive) {
						content.showProgress(false, -1);
					}
					if (content.sessionActive) {
						content.showProgress(true, R.string.load);
					}
					break;

				case 1000:
					Log.e("MainContentViewWeb", "Load err msg!!!");
					break;
			}
		} catch (Exception exp) {
			// Errors from the view are logged and not rethrown, so handling continues after them.
			Log.e("MainContentViewWeb", "Exception", exp);
		}
		super.handleMessage(msg);
	}
}
