/*
 * Builds and shows Android dialogs (confirm, error, info, text prompt, multi-choice and a
 * three-wheel date picker), mostly on top of CustomAlertDialog, and returns each shown dialog so
 * callers can dismiss it. The instance methods marked @JavascriptInterface take calls from page
 * script, pack them into a Bundle whose "obj" is "store" and whose "act" names the operation, and
 * hand it to LocalIfcHelper. dispatch returns a string to the script, while dispatchAsync returns
 * nothing. Those methods read m_env, so the object must be built with the IfcEnv constructor. The
 * date picker uses updateDays to keep the day wheel in step with the chosen year and month.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import java.util.Calendar;

import com.welrerio.panguso.R;

import kankan.wheel.widget.WheelView;

public class DialogUtils {

	public DialogUtils() {

	}

	/**
	 * Supplies the environment whose ifcHelper every script-facing method dispatches through; the
	 * no-argument constructor leaves m_env unset.
	 */
	public DialogUtils(IfcEnv env) {
		TAG = "JSExtStore";
		m_env = env;
	}

	IfcEnv m_env;
	private String TAG;

	/**
	 * Titled confirmation with OK and Cancel. No cancel listener is set here, so dismissing with
	 * back or an outside tap does not reach cancelAction.
	 */
	public static Dialog showConfirmDlg(Context context, String message, DialogInterface.OnClickListener clickAction, DialogInterface.OnClickListener cancelAction) {

		CustomAlertDialog alert = new CustomAlertDialog(context);
		alert.setTitle(R.string.title_confirm);
		alert.setMessage(message);

		alert.setPositiveButton(context.getResources().getString(R.string.btn_ok), clickAction);

		alert.setNegativeButton(context.getResources().getString(R.string.btn_cancel), cancelAction);

		alert.show();
		return alert;
	}

	/**
	 * Shows no title, whatever title holds. Unlike the four-argument variant, a cancel by back or
	 * outside tap is forwarded to cancelAction when one is given.
	 */
	public static Dialog showConfirmDlg(Context context, String title, String message, DialogInterface.OnClickListener clickAction, DialogInterface.OnClickListener cancelAction) {

		CustomAlertDialog alert = new CustomAlertDialog(context);
		alert.setTitle(null);
		alert.setMessage(message);

		alert.setPositiveButton(context.getResources().getString(R.string.btn_ok), clickAction);

		alert.setNegativeButton(context.getResources().getString(R.string.btn_cancel), cancelAction);
		if (cancelAction != null)
			alert.setOnCancelListener(new CancelForwarderAlt(cancelAction));
		alert.show();
		return alert;
	}

	/**
	 * The only button is OK, and a cancel is forwarded to the same clickAction. This way the
	 * caller's handler runs however the error dialog is dismissed.
	 */
	public static Dialog showErrorDlg(Context context, String message, DialogInterface.OnClickListener clickAction) {

		CustomAlertDialog alert = new CustomAlertDialog(context);
		alert.setTitle(R.string.title_error);
		alert.setMessage(message);

		alert.setPositiveButton(context.getResources().getString(R.string.btn_ok), clickAction);

		if (clickAction != null)
			alert.setOnCancelListener(new CancelForwarder(clickAction));
		alert.show();
		return alert;
	}

	/**
	 * Shows an empty title and a single OK button. No cancel listener is attached, so
	 * clickListener runs only on an actual button press.
	 */
	public static Dialog showInfoDlg(Context context, String message, DialogInterface.OnClickListener clickListener) {
		CustomAlertDialog alert = new CustomAlertDialog(context);
		alert.setTitle("");
		alert.setMessage(message);
		alert.setPositiveButton(context.getResources().getString(R.string.btn_ok), clickListener);
		alert.show();
		return alert;
	}

	/**
	 * The positive button hands the EditText and reaction1 to TextInputConfirmListener, so the
	 * field stays reachable when OK is pressed. The negative button goes straight to reaction2.
	 */
	public static Dialog showPromptDialog(Context context, String hint, String defaultString, int maxLength, StringCallback reaction1, DialogInterface.OnClickListener reaction2) {

		EditText inputField = new EditText(context);
		// A maxLength of zero or below adds no length filter; the shorter overload passes -1 to
		// get an unlimited field.
		if (maxLength > 0)
			inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		if (defaultString != null)
			inputField.setText(defaultString);

		CustomAlertDialog alert = new CustomAlertDialog(context);
		alert.setMessage(hint);
		alert.setCustomView(inputField);

		alert.setPositiveButton(context.getResources().getString(R.string.btn_ok), new TextInputConfirmListener(reaction1, inputField));
		alert.setNegativeButton(context.getResources().getString(R.string.btn_cancel), reaction2);

		// Cancelling the dialog also notifies the cancel listener.
		if (reaction2 != null)
			alert.setOnCancelListener(new CancelForwarderSecondary(reaction2));

		alert.show();
		return alert;
	}

	/**
	 * Writes a named value under a group. The value travels under the "txt" key, as it does in
	 * tmp_var_put and request.
	 */
	@JavascriptInterface
	public final void pref_put(String group, String name, String value) {
		Bundle msg = new Bundle(5);
		msg.putString("obj", "store");
		msg.putString("act", "pref_put");
		msg.putString("group", group);
		msg.putString("name", name);
		msg.putString("txt", value);
		LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	/**
	 * Synchronous: the script receives whatever string dispatch returns for the group and name.
	 */
	@JavascriptInterface
	public final String pref_get(String group, String name) {
		Bundle msg = new Bundle(42);
		msg.putString("obj", "store");
		msg.putString("act", "pref_get");
		msg.putString("group", group);
		msg.putString("name", name);
		return LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	@JavascriptInterface
	public final void pref_del(String group, String name) {
		Bundle msg = new Bundle(4);
		msg.putString("obj", "store");
		msg.putString("act", "pref_del");
		msg.putString("group", group);
		msg.putString("name", name);
		LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	/**
	 * Same message shape as pref_put but with no group key, so temporary variables are addressed
	 * by name alone.
	 */
	@JavascriptInterface
	public final void tmp_var_put(String name, String value) {
		Bundle msg = new Bundle(5);
		msg.putString("obj", "store");
		msg.putString("act", "tmp_var_put");
		msg.putString("name", name);
		msg.putString("txt", value);
		LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	@JavascriptInterface
	public final String tmp_var_get(String name) {
		Bundle msg = new Bundle(4);
		msg.putString("obj", "store");
		msg.putString("act", "tmp_var_get");
		msg.putString("name", name);
		return LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	@JavascriptInterface
	public final void tmp_var_del(String name) {
		Bundle msg = new Bundle(4);
		msg.putString("obj", "store");
		msg.putString("act", "tmp_var_del");
		msg.putString("name", name);
		LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	/**
	 * Sends only the "obj" and "act" keys and returns the dispatch result to the script.
	 */
	@JavascriptInterface
	public final String clear_cache() {
		Bundle msg = new Bundle(2);
		msg.putString("obj", "store");
		msg.putString("act", "clear_cache");
		return LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	/**
	 * Logs the URL, then forwards method, URL, content type, body, encoding, callback id and user
	 * agent in one message. It returns the synchronous dispatch result; funcOnId is passed through
	 * under "callback" for the receiver to use.
	 */
	@JavascriptInterface
	public final String request(String szMethod, String url, String szContentType, String strBody, String strEncoding, String funcOnId, String szAgentName) {
		Log.d("JSExtStore", "request: " + url);
		Bundle msg = new Bundle(8);
		msg.putString("obj", "store");
		msg.putString("act", "request");
		msg.putString("method", szMethod);
		msg.putString("url", url);
		msg.putString("content_type", szContentType);
		msg.putString("txt", strBody);
		msg.putString("enc", strEncoding);
		msg.putString("callback", funcOnId);
		msg.putString("user_agent", szAgentName);
		return LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	/**
	 * The only store action here sent with dispatchAsync, so the script gets no result back.
	 */
	@JavascriptInterface
	public final void delete_cache(String urlPattern) {
		Bundle msg = new Bundle(3);
		msg.putString("obj", "store");
		msg.putString("act", "delete_cache");
		msg.putString("url", urlPattern);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, msg);
	}

	/**
	 * The checked-state array is handed to the builder together with the items. The OK button, the
	 * Cancel button, item toggles and cancel each wrap the same reactionN in their own listener
	 * class.
	 */
	public static Dialog showMultiChoiceDialog(Context context, String szTitle, CharSequence[] items, boolean[] choices, ChoiceCallback reactionN) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(szTitle)
				.setMultiChoiceItems(items, choices, new ItemCheckedListener(reactionN))
				.setPositiveButton(context.getResources().getString(R.string.btn_ok), new NegativeCallbackListener(reactionN))
				.setNegativeButton(context.getResources().getString(R.string.btn_cancel), new PositiveCallbackListener(reactionN))
				.setOnCancelListener(new CancelCallbackListener(reactionN)).create();

		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Delegates with maxLength -1, which means no length limit.
	 */
	public static Dialog showPromptDialog(Context context, String hint, String defaultString, StringCallback reaction1, DialogInterface.OnClickListener reaction2) {
		return showPromptDialog(context, hint, defaultString, -1, reaction1, reaction2);
	}

	/**
	 * Rebuilds the day wheel for the year and month currently selected. The year index counts from
	 * 1900 and the month index is zero-based, as Calendar.MONTH expects.
	 */
	public static void updateDays(Context context, WheelView year, WheelView month, WheelView day, int init_day) {
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before changing year and month. If today were the 31st and month
		// were set to February, the lenient Calendar would roll into March and report 31 days
		// instead of 28 or 29.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, 1900 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new HighlightedIndexAdapter(context, 1, maxDay, init_day - 1));
		// Keeps the day selection within the new month. Index 30 (day 31) moved to a 28-day
		// February gives min(28, 31) - 1 = 27, i.e. day 28; a shorter current day is kept
		// unchanged.
		day.setCurrentItem(Math.min(maxDay, day.getCurrentItem() + 1) - 1, true);
	}

	/**
	 * month is a zero-based index and day is 1-based. year must fall in 1900..2100 for its wheel
	 * index, year - 1900, to land inside the year adapter.
	 */
	public static Dialog showSelectDateDlg(Context context, int year, int month, int day, final DatePickerDialog.OnDateSetListener reaction) {
		View dateWheel = View.inflate(context, R.layout.bqs_wheel_date_pick, null);
		// If the layout cannot be inflated no dialog is shown, and callers receive null.
		if (dateWheel == null)
			return null;

		WheelView monthWheel = (WheelView) dateWheel.findViewById(R.id.month);
		WheelView yearWheel = (WheelView) dateWheel.findViewById(R.id.year);
		WheelView dayWheel = (WheelView) dateWheel.findViewById(R.id.day);

		DateWheelChangeListener changeListener = new DateWheelChangeListener(context, yearWheel, monthWheel, dayWheel, day);

		// Labels 1 to 12 sit at indexes 0 to 11, so the month argument is used directly as the
		// wheel index.
		String[] months_big = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

		monthWheel.setViewAdapter(new HighlightedArrayAdapter(context, months_big, month));
		monthWheel.setCurrentItem(month);
		monthWheel.a(changeListener);

		// year
		yearWheel.setViewAdapter(new HighlightedIndexAdapter(context, 1900, 2100, year - 1900));
		// For example, 2024 becomes index 124 on a wheel spanning 1900 to 2100.
		yearWheel.setCurrentItem(year - 1900);
		yearWheel.a(changeListener);

		// Must come after the month and year wheels have their current items, because updateDays
		// reads both to size the day wheel.
		updateDays(context, yearWheel, monthWheel, dayWheel, day);

		// Runs after updateDays has installed the day adapter; for example, day 15 selects index
		// 14.
		dayWheel.setCurrentItem(day - 1);

		CustomAlertDialog alert = new CustomAlertDialog(context);

		alert.setCustomViewFirst(dateWheel, true);

		// The confirm listener is given the three wheels rather than their values, so the
		// positions at the moment OK is pressed reach reaction.
		DatePickerConfirmListener confirmListener = new DatePickerConfirmListener(reaction, yearWheel, monthWheel, dayWheel);

		DatePickerCancelListener cancelListener = new DatePickerCancelListener();
		alert.setPositiveButton(context.getString(R.string.btn_ok), confirmListener);

		alert.setNegativeButton(context.getString(R.string.btn_cancel), cancelListener);
		alert.show();

		return alert;
	}

}
