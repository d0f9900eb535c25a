/*
 * Stand-in for the android-wheel library's numeric adapter (obfuscated into this package, not on
 * Maven Central): the numbers minValue..maxValue as text items.
 */
package unnamed;

import android.content.Context;

public class NumericListAdapter extends StringListAdapter {

	private int minValue;
	private int maxValue;

	public NumericListAdapter(Context context, int minValue, int maxValue) {
		super(context, null);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Out-of-range indexes still give a number here, while android-wheel's NumericWheelAdapter
		// returns null for them.
		return Integer.toString(minValue + index);
	}
}
