/*
 * Stand-in for the change listener of the android-wheel library's WheelView (not on Maven
 * Central): told the old and the new item index whenever the current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
