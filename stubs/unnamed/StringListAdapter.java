/*
 * Stand-in for the android-wheel library's array adapter (obfuscated into this package, not on
 * Maven Central): one text item per string. Subclasses restyle the text in configureTextView.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.WheelViewAdapter;

public class StringListAdapter implements WheelViewAdapter {

	protected Context context;
	private String[] items;

	public StringListAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items != null ? items.length : 0;
	}

	protected CharSequence getItemText(int index) {
		// An index outside the array throws here, while android-wheel's ArrayWheelAdapter returns
		// null instead; getItem checks the range first.
		return items[index];
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF101010);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		view.setLines(1);
	}
}
