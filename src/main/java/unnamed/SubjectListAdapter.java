/*
 * Binds subject rows from the given list. New rows are inflated, their child views cached in a
 * holder and their text sizes set. Each bind fills in title, source, time and click listeners,
 * then loads the summary image. The image comes first from the loader's memory map, then from
 * homeView's disk load, and otherwise a placeholder is shown while a fetch starts. The fetch
 * result arrives at SubjectImageLoader.onResult.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.customview.SubjectContentTextView;
import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

import java.util.ArrayList;

public final class SubjectListAdapter extends ArrayAdapter {
	final MainContentViewSubjectHome homeView;
	private Context context;
	private ArrayList subjects;
	private SubjectImageLoader imageLoader;

	public SubjectListAdapter(MainContentViewSubjectHome home, Context context, ArrayList subjects) {
		// Passes resource 0 and keeps its own list; getCount and getItem read subjects, not
		// ArrayAdapter's internal list.
		super(context, 0);
		this.homeView = home;
		this.context = context;
		this.subjects = subjects;
		this.imageLoader = new SubjectImageLoader(home, this);
	}

	@Override
	public final int getCount() {
		return subjects.size();
	}

	@Override
	public final Object getItem(int position) {
		return (SubjectHomeContent) subjects.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SubjectItemViewHolder holder;
		View layout;

		boolean handleStyle = false;

		if (convertView == null) {
			handleStyle = true;
			layout = LayoutInflater.from(context).inflate(R.layout.subject_home_content_item, null);

			holder = new SubjectItemViewHolder(this);

			holder.title = (TextView) layout.findViewById(R.id.subject_item_title);
			holder.summary = (SubjectContentTextView) layout.findViewById(R.id.subject_item_summary);
			holder.source = (TextView) layout.findViewById(R.id.subject_item_source);
			holder.time = (TextView) layout.findViewById(R.id.subject_item_time);
			holder.optionLine = (ViewGroup) layout.findViewById(R.id.subject_item_option_line);

			layout.setTag(holder);

		} else {
			holder = (SubjectItemViewHolder) convertView.getTag();
			layout = convertView;
		}

		SubjectHomeContent subject = (SubjectHomeContent) subjects.get(position);

		// Text sizes are set only on rows inflated here, so a recycled row keeps the sizes it got
		// when first inflated. homeView.density is recomputed from the summary's current size.
		if (handleStyle) {
			// set text size
			homeView.density = ErrorMessages.convertTextSize(context, homeView.textSize,
					holder.summary.getTextSize());

			// set text size
			holder.title.setTextSize(ErrorMessages.convertTextSize(context, homeView.textSize,
					holder.title.getTextSize()));
			holder.time.setTextSize(ErrorMessages.convertTextSize(context, homeView.textSize,
					holder.time.getTextSize()));
			holder.source.setTextSize(ErrorMessages.convertTextSize(context, homeView.textSize,
					holder.source.getTextSize()));
			holder.summary.setSubjectTextSize(homeView.density);
		}

		// title
		holder.title.setText(subject.title);
		
		final String tabUrl = subject.url;
		// A new listener is made on every bind so that a recycled row opens its current subject's
		// URL.
		holder.title.setOnClickListener(new SubjectTitleClickListener(this, tabUrl));

		// source
		holder.source.setText(subject.sourceSite);

		// time
		holder.time.setText(subject.time);

		// summary
		holder.summary.setPostion(position);
		holder.optionLine.setOnClickListener(new SubjectOptionClickListener(this, subject));

		// image load
		SubjectImageLoader loader = imageLoader;
		String key =subject.imageUrl;
		String source = subject.summary;
		SubjectContentTextView view = holder.summary;
		// Truncates the float density; for example 15.7 becomes 15, which is passed as the summary
		// width.
		int textWidth = (int) homeView.density;
		// The same key is used by SubjectImageLoader when it stores fetched bitmaps, so a fetched
		// image is found here on the next bind.
		String urlKey = MainContentViewSubjectHome.cacheFilePathOf(loader.homeView, key);
		// A shared field; a later getView overwrites it.
		loader.textWidth = textWidth;
		Bitmap result = (Bitmap) loader.memoryCache.get(urlKey);
		if (result == null) {
			result = MainContentViewSubjectHome.loadBitmapFor(loader.homeView, key);
			if (result == null) {
				view.setContent(loader.homeView.placeholderBitmap, loader.homeView.contentWidth,
						source, loader.homeView.textColor, loader.textWidth,
						MainContentViewSubjectHome.getListener(loader.homeView));
				// The summary view, its text and width ride along as custom data so onResult fills
				// this view with this row's summary.
				loader.diskCache.fetchWithFlag(key, loader, new Object[] { view, source, textWidth }, null,
						true, false);

			} else {
				// Cached bitmaps are scaled to 100x70 each time a row is bound, the same size
				// onResult uses.
				result = AppUtils.scaleBitmap(result, 100, 70);
				view.setContent(result, loader.homeView.contentWidth, source,
						loader.homeView.textColor, loader.textWidth,
						MainContentViewSubjectHome.getListener(loader.homeView));
			}

		} else {
			result = AppUtils.scaleBitmap(result, 100, 70);
			view.setContent(result, loader.homeView.contentWidth, source, loader.homeView.textColor,
					loader.textWidth, MainContentViewSubjectHome.getListener(loader.homeView));
		}

		return layout;
	}

}
