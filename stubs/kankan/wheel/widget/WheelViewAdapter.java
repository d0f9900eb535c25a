/*
 * Stand-in for the item source of the android-wheel library's WheelView (not on Maven Central):
 * how many items the wheel holds and the view of one item.
 */
package kankan.wheel.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library's interface, this one has no empty-item view and no data-set observers.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
