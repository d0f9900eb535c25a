/*
 * A themed dialog whose setters only store the icon, title, message, custom view, button texts and
 * listeners. onStart then inflates the alert_dialog layout, fills it in and hides every part left
 * empty. A button with a listener gets a Message from a PositiveClickHandler or
 * NegativeClickHandler, and ButtonClickListener sends that Message on click before dismissing, so
 * listeners run through the Handler rather than inside the click. Key events go first to the
 * ScrollView found in onStart, so the body scrolls by key while focus stays on a button.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class CustomAlertDialog extends Dialog
{
    /**
     * Assigned in onStart and compared by ButtonClickListener to tell which button was clicked;
     * null before the first onStart.
     */
    Button positiveButton;
    Button negativeButton;
    /**
     * Built by setPositiveButton and setNegativeButton; null means the button only dismisses the
     * dialog.
     */
    Message positiveMessage;
    Message negativeMessage;
    /**
     * -1 means no icon; with an empty title as well, onStart hides the whole title bar.
     */
    private int iconResId = -1;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private View customView;
    private ScrollView scrollView;
    /**
     * When true, the custom view is inserted at the top of the body instead of appended.
     */
    private boolean customViewFirst = false;
    private View.OnClickListener buttonClickListener = new ButtonClickListener(this);

    public CustomAlertDialog(Context context)
    {
        this(context, com.welrerio.panguso.R.style.OmsDialog);
    }

    public CustomAlertDialog(Context context, int theme)
    {
        super(context, theme);
    }
    
    public final void setIcon(int id)
    {
        iconResId = com.welrerio.panguso.R.drawable.main_icon;
    }

    public final void setCustomView(View v)
    {
        customView = v;
        if (customView != null)
        {
            customView.requestFocus();
        }
    }

    public final void setCustomViewFirst(View v, boolean f)
    {
        customView = v;
        customViewFirst = true;
        if (customView != null)
        {
            customView.requestFocus();
        }
    }

    public final void setMessage(CharSequence v)
    {
        message = v;
    }

    public final void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
        positiveText = text;
        if (listener != null)
        {
            // The handler is bound to the Looper of the thread calling this setter, so the
            // listener later runs on that thread with which -1.
            positiveMessage = new PositiveClickHandler(this, listener).obtainMessage();
        }
        else
        {
            positiveMessage = null;
        }
    }

    public final void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
        negativeText = text;
        if (listener != null)
        {
            negativeMessage = new NegativeClickHandler(this, listener).obtainMessage();
        }
        else
        {
            negativeMessage = null;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The ScrollView gets first claim on each key so the arrow keys scroll long content;
        // scrollView stays null until onStart.
        if (scrollView != null && scrollView.executeKeyEvent(event))
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (scrollView != null && scrollView.executeKeyEvent(event))
        {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onStart()
    {
        // The content is set on every start, so the layout is rebuilt each time the dialog is
        // shown.
        setContentView(com.welrerio.panguso.R.layout.alert_dialog);

        Window w = getWindow();
        if (w != null)
        {
            WindowManager.LayoutParams lp = w.getAttributes();
            if (lp != null)
            {
                // Widen the window to match its parent's width.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                w.setAttributes(lp);
            }
        }

        if (-1 != iconResId)
        {
            ImageView img = (ImageView)findViewById(com.welrerio.panguso.R.id.icon);
            if (img != null)
            {
                img.setImageResource(iconResId);
            }
        }

        if (title != null && title.length() > 0)
        {
            TextView textView = (TextView)findViewById(com.welrerio.panguso.R.id.title);
            if (textView != null)
            {
                textView.setText(title);
                // With no icon, the title is centered both horizontally and vertically.
                if (-1 == iconResId)
                {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                }
            }
        }

        if (-1 == iconResId && (title == null || title.length() <= 0))
        {
            LinearLayout linView = (LinearLayout)findViewById(com.welrerio.panguso.R.id.titlebar);
            if (linView != null)
            {
                linView.setVisibility(View.GONE);
            }
        }

        View viewToFocus = null;
        TextView textView = (TextView)findViewById(com.welrerio.panguso.R.id.message);
        // The message view is hidden when the message is null or empty.
        if (message != null && message.length() > 0)
        {
            textView.setText(message);
        }
        else
        {
            textView.setVisibility(View.GONE);
        }

        if (customView != null)
        {
            LinearLayout customPanel = (LinearLayout)findViewById(com.welrerio.panguso.R.id.body);
            // Because the layout is rebuilt on each start, the custom view may still belong to the
            // old body. Detaching it first avoids adding a view that already has a parent, which
            // ViewGroup.addView rejects.
            if (customView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup)customView.getParent()).removeView(customView);
            }
            customPanel.addView(customView, customViewFirst ? 0 : customPanel.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        positiveButton = (Button)findViewById(com.welrerio.panguso.R.id.button1);
        positiveButton.setOnClickListener(buttonClickListener);

        // A button with null or empty text is hidden. Focus goes to the positive button when it is
        // shown, otherwise to the negative one.
        if (TextUtils.isEmpty(positiveText))
        {
            positiveButton.setVisibility(View.GONE);
        }
        else
        {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            viewToFocus = positiveButton;
        }

        negativeButton = (Button)findViewById(com.welrerio.panguso.R.id.button2);
        negativeButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(negativeText))
        {
            negativeButton.setVisibility(View.GONE);
        }
        else
        {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            if (viewToFocus == null)
            {
                viewToFocus = negativeButton;
            }
        }

        if (viewToFocus != null)
        {
            viewToFocus.requestFocus();
        }

        scrollView = (ScrollView)findViewById(com.welrerio.panguso.R.id.scrollView);
        // Not focusable, so focus stays on the buttons; it still scrolls through the key
        // forwarding in onKeyDown and onKeyUp.
        scrollView.setFocusable(false);
    }

    @Override
    public final void setTitle(CharSequence title)
    {
        super.setTitle(title);
        // Kept locally because onStart reads it to fill and center the title or to hide the title
        // bar.
        this.title = title;
    }

}
