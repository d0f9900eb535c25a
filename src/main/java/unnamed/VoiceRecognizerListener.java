/*
 * Receives speech recognition results, joins the text of the pieces and drops one trailing end-dot
 * or end-comma character. It puts the first non-empty text into the search box. That delivery also
 * raises a stored count of recognized utterances. When related recommendation is enabled, it also
 * sets two config extras and submits the search. The resultDelivered flag makes later result
 * batches on the same listener change nothing.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import com.welrerio.panguso.R;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

final class VoiceRecognizerListener implements RecognizerDialogListener {
	private SearchBarHandler owner;
	private boolean resultDelivered;
	
	VoiceRecognizerListener(SearchBarHandler owner) {
		this.owner = owner;
		resultDelivered = false;
	}
	
	@Override
	public final void onEnd(SpeechError error) {
	}

	@Override
	public final void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        Log.d("SearchBarHandler", "onResults. results:" + results + ", isLast:" + isLast);
        StringBuilder sb = new StringBuilder();
        for (RecognizerResult rr : results) {
            Log.d("SearchBarHandler", "txt: " + rr.text + ", sem: " + rr.semanteme + ", conf: " + rr.confidence + ", " + rr);
            sb.append(rr.text);
        }
        
        String text = sb.toString();
        
        // Removes one trailing character; a text made only of that mark becomes empty and is then
        // not delivered.
        if (text.endsWith(owner.activity.getString(R.string.iflytek_rec_end_dot)) || text.endsWith(owner.activity.getString(R.string.iflytek_rec_end_comma))) {
        	text = (text.length() > 1) ? text.substring(0, text.length() - 1) : "";
        }
        
        if (!resultDelivered && text != null && text.length() > 0) {
            resultDelivered = true;
            owner.setSearchText(text);
            ContentResolver cr = owner.activity.getContentResolver();
            
            // The counter is stored as a string; a missing or unparsable value counts as 0, so it
            // becomes 1.
            long recSucCnt = StringUtil.parseIntOr(PanguPrefs.getPrefString(cr, "pangu_stat", "voice_recognized_cnt", "0"), 0);
            PanguPrefs.putPrefString(cr, "pangu_stat", "voice_recognized_cnt", recSucCnt + 1 + "");
            
            owner.suggestPending = false;
            if (SearchRecommendHelper.isRelatedRecommendEnabled(owner.activity))
            {
	            AppConfig.getInstance(owner.activity).extraB = "0";     
	    		AppConfig.getInstance(owner.activity).extraC = "2";
	            owner.submitSearch(); // 触发相关搜索
            }
        }
	}
}
