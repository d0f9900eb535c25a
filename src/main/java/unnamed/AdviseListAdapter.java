/*
 * Builds each row of a search result list that mixes advertisement entries (AdItem) with news
 * results (NewsSearchItem), and can add an advertisement box drawn from a position-keyed map.
 * getView fills one shared row layout and attaches a fresh click listener to each tappable view.
 * Those listeners forward through the shared listener field or read context, so the adapter holds
 * the state they use. loadCachedBytes reads box images from the app cache directory, and the
 * small-image listeners also call it before asking to switch to the large picture. Observers sit
 * in a plain list and are notified in registration order.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welrerio.panguso.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class AdviseListAdapter implements ListAdapter {
	/**
	 * Rows to display, each either an AdItem or a NewsSearchItem; getView casts on that basis.
	 */
	private ArrayList items;
	/**
	 * Boxes by key: key 0 is shown above row 0, and key n+1 beneath row n; a missing key hides
	 * that box.
	 */
	private Map advises;
	/**
	 * Package-visible so the click listeners can read strings and shared preferences through it.
	 */
	Context                   context;
	/**
	 * Size level handed to ErrorMessages.convertTextSize when a row view is first inflated.
	 */
	private int textLevel;
	/**
	 * Receives every forwarded click; it may be null, and each listener checks it before calling.
	 */
	SearchResultListener listener;
	private ArrayList observers;

	public AdviseListAdapter(Context context,
			ArrayList items, Map advises, int textLevel, SearchResultListener listener) {
		// Starts from an empty list, so a null items argument still lets getCount return 0 and
		// isEmpty return true.
		this.items            = new ArrayList();
		this.observers        = new ArrayList(10);
		this.context          = null;
		this.listener         = null;
		this.context = context;
		if (items != null) {
			this.items = items;
		}
		this.textLevel = textLevel;
		this.advises = advises;
		this.listener = listener;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// The item's runtime type picks the branch below; position must lie within items.
		final Object item = items.get(position);
		boolean isAd = item instanceof AdItem;
		
		boolean init = false;
		// Every row uses the same layout, so any recycled view can be refilled; init marks a fresh
		// inflation.
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_search_with_advise_item, null);
			init = true;
		}

		ViewGroup adGroup = (ViewGroup) convertView.findViewById(R.id.dynamic_load_ad_group);
        ViewGroup firstAdviseGroup = (ViewGroup) convertView.findViewById(R.id.dynamic_load_first_ad_group);

		TextView titleView = (TextView) convertView.findViewById(R.id.title);
		TextView descView = (TextView) convertView.findViewById(R.id.desc);
		TextView sourceView = (TextView) convertView.findViewById(R.id.source);
		
		TextView optionView = (TextView) convertView.findViewById(R.id.option);
		
		View optionLineView = convertView.findViewById(R.id.option_line);
		View titleLineView = convertView.findViewById(R.id.title_text_line);
		ViewGroup phoneGroup = (ViewGroup) convertView.findViewById(R.id.text_advise_phone);
		TextView phoneTipView = (TextView) convertView.findViewById(R.id.text_advise_tip);
		
		// Sizes are scaled only on a fresh view, because a recycled view already holds scaled
		// sizes and scaling again would compound them.
		if(init){
			final float size = titleView.getTextSize();
			float convertSize = ErrorMessages.convertTextSize(context, textLevel, size);
			titleView.setTextSize(convertSize);
			
			final float sourceSize = sourceView.getTextSize();
			float sourceConvertSize = ErrorMessages.convertTextSize(context, textLevel, sourceSize);
			sourceView.setTextSize(sourceConvertSize);
			
			final float descSize = descView.getTextSize();
			float descConvertSize = ErrorMessages.convertTextSize(context, textLevel, descSize);
			descView.setTextSize(descConvertSize);

			final float optionSize = optionView.getTextSize();
			float optionConvertSize = ErrorMessages.convertTextSize(context, textLevel, optionSize);
			optionView.setTextSize(optionConvertSize);

			final float phoneTipSize = phoneTipView.getTextSize();
			float phoneTipConvertSize = ErrorMessages.convertTextSize(context, textLevel, phoneTipSize);
			phoneTipView.setTextSize(phoneTipConvertSize);
		}
		// The box under this row uses the next key, so row 2 shows advises entry 3; null when that
		// key has no entry.
		AdItem nextAdvise = (AdItem) advises.get(position+1);
		final boolean showBox = (nextAdvise != null);
		
		// Advertisement rows show the phone group and tip and hide the source line, and news rows
		// do the reverse; both branches set all three so a recycled view keeps none of the other
		// kind's visibility.
		if (isAd) {
			phoneGroup.setVisibility(View.VISIBLE);
			sourceView.setVisibility(View.GONE);
			phoneTipView.setVisibility(View.VISIBLE);
			
			final AdItem info = (AdItem) item;
			final TextView callPhoneView = (TextView) convertView.findViewById(R.id.text_call_phone);
			if (init) {
				final float callPhoneSize = callPhoneView.getTextSize();
				float callPhoneConvertSize = ErrorMessages.convertTextSize(context, textLevel, callPhoneSize);
				callPhoneView.setTextSize(callPhoneConvertSize);
			}
			titleView.setText(Html.fromHtml(info.title));
			descView.setText(Html.fromHtml(info.text));
			// A missing or empty phone clears the text so a recycled view shows no earlier number.
			if(info.phone!=null && info.phone.length()>0){
				callPhoneView.setText(info.phone);
			}else{
				callPhoneView.setText("");
			}
			
			// Listeners are bound anew on every call so a recycled view acts on the item it now
			// shows.
			callPhoneView.setOnClickListener(new AdviseCallListener(this, info));

			titleLineView.setOnClickListener(new AdviseTitleListener(this, titleView, info));
			
			optionLineView.setOnClickListener(new AdviseLineListener(this, titleView, descView, info, optionView));
		}else{
			phoneGroup.setVisibility(View.GONE);
			sourceView.setVisibility(View.VISIBLE);
			phoneTipView.setVisibility(View.GONE);
			
			final NewsSearchItem info = (NewsSearchItem) item;
			titleView.setText(Html.fromHtml(info.title));
			descView.setText(Html.fromHtml(info.description));
			// News rows show only the host of the result link as their source.
			sourceView.setText(StringUtil.extractHost(info.link));
			
			// The news title listener also carries the row position, which it stores before
			// forwarding.
			titleLineView.setOnClickListener(new AdviseRecordListener(this, position, titleView, info));

			optionLineView.setOnClickListener(new AdviseNewsLineListener(this, titleView, descView, info, optionView));
		}
		
		// Only row 0 can show the first box, taken from key 0; other rows hide that group.
		if (position == 0) {
			final AdItem firstAdvInfo = (AdItem) advises.get(0);
			final boolean showFirstAdvBox = (firstAdvInfo != null);
			if(showFirstAdvBox){
				firstAdviseGroup.setVisibility(View.VISIBLE);
				
		        ViewGroup bigViewGroup = (ViewGroup) convertView.findViewById(R.id.large_advise_first_layout);
		        final ImageView smallScreenView = (ImageView) convertView.findViewById(R.id.small_advise_first_view);
				
		        final TextView callPhoneView = (TextView) convertView.findViewById(R.id.call_first_phone);
				
				smallScreenView.setOnClickListener(new FirstAdviseSmallImageListener(this, firstAdvInfo));

				final ImageView switchSmallImageView = (ImageView) convertView.findViewById(R.id.switch_small_first_image);
				final ImageView shareView2 = (ImageView) convertView.findViewById(R.id.first_share_new);
				shareView2.setOnClickListener(new FirstAdviseShareListener(this, firstAdvInfo));
				
				final ImageView hideImageView = switchSmallImageView;
				hideImageView.setOnClickListener(new FirstAdviseSwitchListener(this));
				
				if (firstAdvInfo != null && firstAdvInfo.phone != null) {
			        callPhoneView.setText(firstAdvInfo.phone);
				}else{
					callPhoneView.setText("");
				}
				callPhoneView.setOnClickListener(new SearchPhoneClickListener(this, firstAdvInfo));
				
				// The visible flag chooses the large picture (bigPic) over the small one (pic);
				// the switch listeners ask the listener to change it.
				if(firstAdvInfo.visible){
					Log.e("XXXX", "big index: " + 0);
					smallScreenView.setVisibility(View.GONE);
					byte[] bytes = loadCachedBytes(firstAdvInfo.bigPic);
					bigViewGroup.setVisibility(View.VISIBLE);
					if (bytes != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						if (bitmap != null) {
							ImageView widthScreenView = (ImageView) convertView.findViewById(R.id.large_advise_first_view);
							// The group takes the bitmap's pixel height, so a picture 300 pixels
							// tall gives a box 300 pixels tall.
							bigViewGroup.getLayoutParams().height = bitmap.getHeight();
							widthScreenView.setImageBitmap(bitmap);
							
							widthScreenView.setOnClickListener(new AdviseDetailListener(this, firstAdvInfo));
						}
					}
				}else{
					byte[] bytes = loadCachedBytes(firstAdvInfo.pic);
					bigViewGroup.setVisibility(View.GONE);
					// Without cached small bytes the small image is hidden, leaving the phone and
					// share controls.
					if (bytes == null) {
						smallScreenView.setVisibility(View.GONE);
					} else {
						Log.e("XXXX", "small index: " + 0);
						smallScreenView.setVisibility(View.VISIBLE);
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						if (bitmap != null) {
							smallScreenView.getLayoutParams().height = bitmap.getHeight();
							smallScreenView.setImageBitmap(bitmap);
						}
					}
				}

			}else{
				firstAdviseGroup.setVisibility(View.GONE);
			}
			
		}else{
			firstAdviseGroup.setVisibility(View.GONE);
		}
		
		if (showBox) {
			adGroup.setVisibility(View.VISIBLE);
			
	        ViewGroup bigViewGroup = (ViewGroup) convertView.findViewById(R.id.large_advise_layout);
	        final ImageView smallScreenView = (ImageView) convertView.findViewById(R.id.small_advise_view);
			
	        final TextView callPhoneView = (TextView) convertView.findViewById(R.id.call_phone);
			
			// These listeners carry position+1, the key of this box, so a tap on the box under row
			// 4 reports 5.
			smallScreenView.setOnClickListener(new AdviseSmallImageListener(this, nextAdvise, position+1));

			final ImageView switchSmallImageView = (ImageView) convertView.findViewById(R.id.switch_small_image);
			final ImageView shareView = (ImageView) convertView.findViewById(R.id.share_new);
			shareView.setOnClickListener(new AdviseShareListener(this, nextAdvise));
			
			final ImageView hideImageView = switchSmallImageView;
			hideImageView.setOnClickListener(new AdviseSwitchListener(this, position + 1));
			
			if (nextAdvise != null && nextAdvise.phone != null) {
		        callPhoneView.setText(nextAdvise.phone);
			}else{
				callPhoneView.setText("");
			}
			
			callPhoneView.setOnClickListener(new AdvisePhoneTextListener(this, nextAdvise));
			
			// nextAdvise is non-null here because showBox required it.
			if(nextAdvise.visible){
				Log.e("XXXX", "big index: " + (position + 1));
				smallScreenView.setVisibility(View.GONE);
				byte[] bytes = loadCachedBytes(nextAdvise.bigPic);
				bigViewGroup.setVisibility(View.VISIBLE);
				ImageView widthScreenView = (ImageView) convertView.findViewById(R.id.large_advise_view);
				// Cleared first so a recycled view neither shows nor reacts to the previous box's
				// picture when this one can't be loaded.
				widthScreenView.setImageBitmap(null);
				widthScreenView.setOnClickListener(null);
				if (bytes != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap != null) {
						bigViewGroup.getLayoutParams().height = bitmap.getHeight();
						widthScreenView.setImageBitmap(bitmap);
						
						widthScreenView.setOnClickListener(new AdviseBigImageListener(this, nextAdvise));
					}
				}
			}else{
				byte[] bytes = loadCachedBytes(nextAdvise.pic);
				bigViewGroup.setVisibility(View.GONE);
				if (bytes == null) {
					smallScreenView.setVisibility(View.GONE);
				} else {
					Log.e("XXXX", "small index: " + (position + 1));
					smallScreenView.setVisibility(View.VISIBLE);
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap != null) {
						smallScreenView.getLayoutParams().height = bitmap.getHeight();
						smallScreenView.setImageBitmap(bitmap);
					}
				}
			}

		} else {
			adGroup.setVisibility(View.GONE);
		}

		return convertView;
	}

	// Reads the cached image bytes stored under the hash of the image URL.
	final byte[] loadCachedBytes(String imageUrl) {
		// The file name is the lowercase hex of the URL's hashCode, e.g. 255 gives "ff" and -1
		// gives "ffffffff"; imageUrl must be non-null.
		final String cacheName = Integer.toHexString(imageUrl.hashCode()).toLowerCase();
		String cachePath = context.getCacheDir().toString();
		// The separator is added only when missing, so the path never gets a doubled one.
		if (!cachePath.endsWith(File.separator)) {
			cachePath += File.separator;
		}
		cachePath += ("pic_home_content" + File.separator + "image_folder" + File.separator + cacheName);
		// Callers treat a null result as not cached.
		return FileStore.readFile(cachePath);
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int paramInt) {
		return items.get(paramInt);
	}

	@Override
	public final long getItemId(int paramInt) {
		// Every id is 0 and none is stable, as hasStableIds reports.
		return 0L;
	}

	@Override
	public final int getItemViewType(int paramInt) {
		return 0;
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public final boolean isEnabled(int paramInt) {
		// Rows are not selectable as a whole; all interaction goes through the child views' own
		// listeners.
		return false;
	}

	/**
	 * Calls onChanged on each registered observer in registration order.
	 */
	public final void notifyDataSetChanged() {
		Iterator localIterator = this.observers.iterator();
		while (true) {
			if (!localIterator.hasNext())
				return;
			((DataSetObserver) localIterator.next()).onChanged();
		}
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver paramDataSetObserver) {
		Log.d("SearchResultWidthAdviseAdapter", "registerDataSetObserver:" + paramDataSetObserver);
		this.observers.add(paramDataSetObserver);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver) {
		Log.d("SearchResultWidthAdviseAdapter", "unregisterDataSetObserver:" + paramDataSetObserver);
		// Unregistering an observer that was never added is ignored.
		if (this.observers.contains(paramDataSetObserver)) {
			this.observers.remove(paramDataSetObserver);
		}
	}
}
