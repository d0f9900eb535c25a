/*
 * Stand-in for the iFlytek speech SDK (a vendor jar that can't be had). It recognizes no speech:
 * the dialog offers a text box in place of the microphone, and "OK" (or deliverResult, which a
 * test may call on the shown dialog, see getShownDialog) hands the text to the listener as the
 * single, last result, then ends the recognition. Cancel ends it with no result.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
    private static RecognizerDialog shownDialog;

    private RecognizerDialogListener listener;
    private final EditText input;

    public RecognizerDialog(Context context, String params) {
        super(context);
        setTitle("Voice");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(context);
        layout.addView(input);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deliverResult(input.getText().toString());
            }
        });
        layout.addView(ok);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Empty in this stub, so engine, parameters and grammar change nothing, while the SDK's dialog
     * sets up its recognition with them.
     */
    public void setEngine(String engine, String params, String grammar) {
    }

    /**
     * Also empty: no audio is recorded, so the rate is ignored.
     */
    public void setSampleRate(SpeechConfig.RATE rate) {
    }

    @Override
    public void show() {
        shownDialog = this;
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onEnd(null);
        }
    }

    /** The dialog shown last, or null. */
    public static RecognizerDialog getShownDialog() {
        return shownDialog;
    }

    /** Hands text to the listener as the recognized phrase and closes the dialog. */
    public void deliverResult(String text) {
        dismiss();
        if (listener != null) {
            ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
            results.add(new RecognizerResult(text));
            listener.onResults(results, true);
            listener.onEnd(null);
        }
    }
}
