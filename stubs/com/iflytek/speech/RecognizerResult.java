/*
 * Stand-in for the iFlytek speech SDK (a vendor jar that can't be had): one recognized phrase.
 * Written from the app's callers; no speech is recognized here.
 */
package com.iflytek.speech;

public class RecognizerResult {
    public String text;
    public String semanteme;
    public int confidence;

    public RecognizerResult(String text) {
        this.text = text;
        this.semanteme = "";
        this.confidence = 100;
    }

    @Override
    public String toString() {
        return "RecognizerResult[" + text + "]";
    }
}
