/*
 * Keeps a single static toast whose text view is inflated once from the toast layout and centred
 * vertically. Both show overloads either create it or rewrite its text and duration. They then
 * return it without showing it, so callers must call show() on the result.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;

/**
 * One shared toast is reused for every message, so a new message replaces the text instead of
 * stacking toasts.
 */
public final class MessageToast extends Toast {
	private static MessageToast instance;
	private TextView messageView;

	private MessageToast(Context context, String text) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast_view, null);
		messageView = ((TextView) view.findViewById(R.id.text));
		setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		setMessage(text);
		setView(view);
	}

	private MessageToast(Context context, String text, int duration) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.toast_view, null);
		messageView = ((TextView) view.findViewById(R.id.text));
		setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		setMessage(text);
		setDuration(duration);

		setView(view);
	}

	private void setMessage(String text) {
		messageView.setText(text);
	}

	public static MessageToast show(Context context, String text) {
		if (null == instance) {
			// The static instance keeps the context from the first call and uses it for all later
			// toasts.
			instance = new MessageToast(context, text);
		} else {
			// Only the text and the duration change; the gravity and the inflated view are kept
			// from when the toast was created.
			instance.setMessage(text);
			// Reset to short, because the previous use may have set it long.
			instance.setDuration(Toast.LENGTH_SHORT);
		}

		return instance;
	}

	/**
	 * The duration argument is not used. This overload always uses LENGTH_LONG.
	 */
	public static MessageToast show(Context context, String text, int duration) {
		if (null == instance) {
			// Creating the toast here leaves it at LENGTH_LONG, and a later call to the
			// two-argument show sets it back to short.
			instance = new MessageToast(context, text, Toast.LENGTH_LONG);
		} else {
			instance.setMessage(text);
			instance.setDuration(Toast.LENGTH_LONG);
		}

		return instance;
	}
}
