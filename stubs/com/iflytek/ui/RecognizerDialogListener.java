/*
 * Stand-in for the iFlytek speech SDK (a vendor jar that can't be had): receives the phrases of a
 * recognition, then its end.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
    void onResults(ArrayList<RecognizerResult> results, boolean isLast);

    void onEnd(SpeechError error);
}
