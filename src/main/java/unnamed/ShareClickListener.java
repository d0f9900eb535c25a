/*
 * Builds a share text for the book on screen and passes it to ErrorMessages.showShare with the
 * activity's request queue. Book type "560" uses the book detail and a chosen website with its
 * price or stock-out note; type "561" uses the ebook detail and its first chapter entry. Both
 * append a cached cover path when one exists, and nothing is shared when the chosen list has no
 * entries.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.BookDetailActivity;

import java.io.File;
import java.util.ArrayList;

public final class ShareClickListener implements View.OnClickListener  
{
	private BookDetailActivity activity;
	
	public ShareClickListener(BookDetailActivity activity){
		this.activity = activity;
	}

	@Override
    public final void onClick(View v)
    {
		if (BookDetailActivity.getBookType(activity).equals("560"))
		{
			// Text so far: bracketed book name, author, then the "from" label; website details are
			// appended below.
			String content = activity.getString(R.string.book_share_book_left_bracket) + BookDetailActivity.getBookInfo(activity).cName + activity.getString(R.string.book_share_book_right_bracket) + BookDetailActivity.getBookInfo(activity).author + ", " + activity.getString(R.string.book_from);
			BookWebsite specificWebsite = null;
			ArrayList<BookWebsite> websites = BookDetailActivity.getBookInfo(activity).websiteServices;
			if (websites != null && websites.size() > 0)
			{
				// Picks the first website whose price is not "0", else the first one: prices
				// "0","25","30" select the second entry, and all "0" select the first. Each price
				// must be non-null.
				for (int i = 0; i < websites.size(); i ++)
				{
					if (!websites.get(i).price.equals("0"))
					{
						specificWebsite = websites.get(i);
						break;
					}
				}
				if (specificWebsite == null)
					specificWebsite = websites.get(0);
				
				// A price of "0" can only remain when every site has that price, and the text then
				// shows the stock-out label instead of a price.
				if (specificWebsite.price.equals("0"))
					content += activity.getString(R.string.book_share_website_left_bracket) + specificWebsite.title + activity.getString(R.string.book_share_website_right_bracket) + activity.getString(R.string.book_stockout) + ", " + specificWebsite.url;
				else
					content += activity.getString(R.string.book_share_website_left_bracket) + specificWebsite.title + activity.getString(R.string.book_share_website_right_bracket) + activity.getString(R.string.book_sale) + specificWebsite.price + activity.getString(R.string.book_rmb) + ", " + specificWebsite.url;
				// If the cover is cached, its file URI is appended inside a [path=...] marker
				// after the text.
				String imagePath = BookDetailActivity.getIconCachePath(activity, BookDetailActivity.getBookInfo(activity).icon);
				if (imagePath != null && imagePath.length() > 0)
				{
					content += "[path=" + new File(imagePath).toURI().toString() + "]";
				}
				// Sharing sits inside the websites check, so a book with a null or empty website
				// list shares nothing.
				ErrorMessages.showShare("mbook_bdetail", "", "", activity, activity.getRequestQueue(), content);
			}
		}
		else if (BookDetailActivity.getBookType(activity).equals("561"))
		{
			String content = activity.getString(R.string.book_share_book_left_bracket) + BookDetailActivity.getEbookInfo(activity).cName + activity.getString(R.string.book_share_book_right_bracket) + BookDetailActivity.getEbookInfo(activity).author + ", " + activity.getString(R.string.book_cur_chapter);
			ChapterItem chapterItem;
			// Only the first entry of the ebook's websiteServices is used, cast to ChapterItem; an
			// empty list gives null and no share.
			chapterItem = BookDetailActivity.getEbookInfo(activity).websiteServices.isEmpty() ? null : (ChapterItem) BookDetailActivity.getEbookInfo(activity).websiteServices.get(0);
			if (chapterItem != null)
			{
				// Appends the current chapter, the source label, the bracketed site title and the
				// chapter URL.
				content += chapterItem.curChapter + ", " + activity.getString(R.string.book_from) + activity.getString(R.string.book_share_website_left_bracket) + chapterItem.title + activity.getString(R.string.book_share_website_right_bracket) + chapterItem.url;
				String imagePath = BookDetailActivity.getIconCachePath(activity, BookDetailActivity.getEbookInfo(activity).icon);
				if (imagePath != null && imagePath.length() > 0)
				{
					content += "[path=" + new File(imagePath).toURI().toString() + "]";
				}
				ErrorMessages.showShare("mbook_bdetail", "", "", activity, activity.getRequestQueue(), content);
			}
		}
    }  
}
