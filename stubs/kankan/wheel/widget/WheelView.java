/*
 * Small stand-in for the android-wheel library's WheelView (kankan.wheel.widget, not on Maven
 * Central), with only the members the app calls. It shows the current item of its adapter; a tap
 * on the upper half or DPAD_UP selects the previous item, a tap on the lower half or DPAD_DOWN
 * the next one. Listeners added with a() hear every change of the current item.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends FrameLayout {

	private WheelViewAdapter adapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		setFocusable(true);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.adapter = viewAdapter;
		showCurrent();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** The index is clamped to the adapter's range; "animated" is accepted and ignored. */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter != null ? adapter.getItemsCount() : 0;
		if (count <= 0) {
			return;
		}
		// Out-of-range indexes are clamped here (-3 gives 0, count+2 gives count-1), while the
		// library's wheel ignores them unless it is cyclic, when it wraps them.
		index = Math.max(0, Math.min(count - 1, index));
		int old = currentItem;
		currentItem = index;
		showCurrent();
		if (old != index) {
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	/** The library's addChangingListener, as the app calls it (obfuscated name). */
	public void a(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Only the current item is put on screen, unlike the library's wheel, which draws a column of
	 * visible items.
	 */
	private void showCurrent() {
		removeAllViews();
		int count = adapter != null ? adapter.getItemsCount() : 0;
		if (count <= 0) {
			return;
		}
		if (currentItem >= count) {
			currentItem = count - 1;
		}
		View item = adapter.getItem(currentItem, null, this);
		if (item != null) {
			addView(item, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setCurrentItem(event.getY() < getHeight() / 2f ? currentItem - 1 : currentItem + 1);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			setCurrentItem(currentItem - 1);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			setCurrentItem(currentItem + 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
