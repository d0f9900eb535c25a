/*
 * Opens a chapter or a book website in WebviewActivity, passing the item's url and title as extras
 * with do_transcode false.
 */
package unnamed;

import android.content.Intent;

import com.welrerio.panguso.view.BookDetailActivity;
import com.welrerio.panguso.view.common.WebviewActivity;

public class ItemOpener
{
	final BookDetailActivity activity;

	public ItemOpener(BookDetailActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Both methods build the same intent and do nothing for a null item or a null or empty url.
	 */
	public void openChapter(ChapterItem item)
	{
		if (item != null && item.url != null && item.url.length() > 0)
		{
			Intent intent = new Intent();
			intent.setClass(activity, WebviewActivity.class);
			intent.putExtra("url", item.url);
			intent.putExtra("title", item.title);
			intent.putExtra("do_transcode", false);
			activity.startActivity(intent);
		}
	}

	public void openBook(BookWebsite item)
	{
		if (item != null && item.url != null && item.url.length() > 0)
		{
			Intent intent = new Intent();
			intent.setClass(activity, WebviewActivity.class);
			intent.putExtra("url", item.url);
			intent.putExtra("title", item.title);
			intent.putExtra("do_transcode", false);
			activity.startActivity(intent);
		}
	}
}
