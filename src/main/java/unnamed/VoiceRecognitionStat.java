/*
 * Tracks the progress of one labelled voice recognition task and reads the stored count of
 * recognitions from preferences.
 */
package unnamed;

import android.content.ContentResolver;

public class VoiceRecognitionStat {
    public String label;
    public int progress;
    public int total;
    public boolean done;

    /**
     * Leaves label null and the counters at Java defaults.
     */
    public VoiceRecognitionStat() {
    }

    public VoiceRecognitionStat(String label) {
        this.progress = 0;
        this.total = 0;
        this.done = false;
        this.label = label;
    }

    /**
     * Sets both values together; no relation between p and t is checked.
     */
    public void setProgress(int p, int t) {
        this.progress = p;
        this.total = t;
    }

    /**
     * Reads "voice_recognized_cnt" from the "pangu_stat" store, with "0" as the stored default and
     * 0 as the parse fallback.
     */
    public static int voiceRecognizedCount(ContentResolver cr) {
        return StringUtil.parseIntOr(PanguPrefs.getPrefString(cr, "pangu_stat", "voice_recognized_cnt", "0"), 0);
    }
}
