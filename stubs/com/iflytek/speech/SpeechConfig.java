/*
 * Stand-in for the iFlytek speech SDK (a vendor jar that can't be had): recognizer settings.
 */
package com.iflytek.speech;

public class SpeechConfig {
    public enum RATE {
        rate8k, rate16k
    }
}
