package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrerio.panguso.customview.SubjectContentTextView;
import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.WeakHashMap;

/**
 * Fetch callback for subject images; all rows share this loader, so onResult takes the row's own
 * summary and width from the fetch, and textWidth holds whatever the most recent getView set.
 */
public final class SubjectImageLoader extends FetchCallback {
	final MainContentViewSubjectHome homeView;
	private SubjectListAdapter adapter;
	DataFetcher diskCache;
	WeakHashMap memoryCache = new WeakHashMap();
	int textWidth;

	public SubjectImageLoader(MainContentViewSubjectHome home, SubjectListAdapter adapter) {
		this.homeView = home;
		this.diskCache = home.activity.getRequestQueue();
		this.adapter = adapter;
	}

	@Override
	public final void onResult(int httpCode, String url, String bodyString, byte[] bodyBinary,
			Object customData) {
		if (200 == httpCode && bodyBinary != null && bodyBinary.length > 0) {
			ByteArrayInputStream is = new ByteArrayInputStream(bodyBinary);
			Bitmap bitmap = BitmapFactory.decodeStream(is);

			// customData holds the summary view, its text and width, as the adapter passed them.
			Object[] row = (Object[]) customData;
			SubjectContentTextView view = (SubjectContentTextView) row[0];

			if (null != bitmap) {
				// Scaled to 100x70 only for display; the raw body is saved, so cached reads are
				// scaled again in the adapter.
				bitmap = AppUtils.scaleBitmap(bitmap, 100, 70);
				view.setContent(bitmap, homeView.contentWidth, (String) row[1], homeView.textColor,
						(Integer) row[2], MainContentViewSubjectHome.getListener(homeView));
				adapter.notifyDataSetChanged();
			}

			// save bitmap to cache
			String urlKey = MainContentViewSubjectHome.cacheFilePathOf(homeView, url);
			memoryCache.put(urlKey, bitmap);
			// save to cache
			FileStore.saveBytes(urlKey, bodyBinary);

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
