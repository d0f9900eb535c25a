/*
 * Stand-in for the iFlytek speech SDK (a vendor jar that can't be had): the end state of a
 * recognition; null is passed for a normal end.
 */
package com.iflytek.speech;

public class SpeechError {
    public final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }
}
