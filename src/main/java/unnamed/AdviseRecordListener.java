/*
 * Handles a tap on a news row's title line. It records the row's 1-based position under "Start" in
 * the private "TranscodeServer" preferences, then passes the current title text and the
 * NewsSearchItem to onBlockTagged. Without a listener nothing happens, not even the write.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

final class AdviseRecordListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private int position;
	private TextView titleView;
	private NewsSearchItem advise;

	AdviseRecordListener(AdviseListAdapter adapter, int position, TextView textView, NewsSearchItem contentAdvise) {
		this.adapter = adapter;
		this.position = position;
		this.titleView = textView;
		this.advise = contentAdvise;
	}


	@Override
	public final void onClick(View view) {
		Log.d("SearchResultWidthAdviseAdapter", "onClickTitle");
		if (adapter.listener != null) {
			SharedPreferences startIndexSp = adapter.context.getSharedPreferences("TranscodeServer", Context.MODE_PRIVATE);
			SharedPreferences.Editor startIndexEditor = startIndexSp.edit();
			// commit writes synchronously, so the value is stored before the callback runs; row 0
			// stores "1".
			startIndexEditor.putString("Start", "" + (position + 1));
			startIndexEditor.commit();
			
			SearchResultListener localSearchResultListener = adapter.listener;
			TextView adviseTitleView = this.titleView;
			localSearchResultListener.onBlockTagged(AppUtils.getViewText(this.titleView), advise);
		}

	}
}
