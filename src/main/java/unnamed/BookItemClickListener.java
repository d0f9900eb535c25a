/*
 * Opens the list row that was clicked, using the view's tag as the row index and the activity's
 * book type to pick the list and opener.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.BookDetailActivity;

public final class BookItemClickListener implements View.OnClickListener
{
	private BookDetailActivity activity;
	
	public BookItemClickListener(BookDetailActivity activity){
		this.activity = activity;
	}

	@Override
    public final void onClick(View v)
    {
		// The tag must be non-null and parse as an integer; a tag of "3" selects element 3.
		String num = v.getTag().toString();
		// Type "560" reads the physical item list and calls openBook, "561" reads the ebook
		// chapters and calls openChapter; any other type does nothing.
		if (BookDetailActivity.getBookType(activity).equals("560"))
		{
			BookWebsite bookWebsite = (BookWebsite) BookDetailActivity.getPhysicalItems(activity).get(Integer.valueOf(num));
			activity.interactor.openBook(bookWebsite);
		}
		else if (BookDetailActivity.getBookType(activity).equals("561"))
		{
			ChapterItem chapterItem = (ChapterItem) BookDetailActivity.getEbookChapters(activity).get(Integer.valueOf(num));
			activity.interactor.openChapter(chapterItem);
		}
	}
	
}
