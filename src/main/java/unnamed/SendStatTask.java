/*
 * POSTs the locally stored voice recognition count to the statistics service as a small XML
 * document, with the market channel as a URL parameter. SendStatCallback resets the count on
 * success.
 */
package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

public final class SendStatTask extends AbstractTask {
	public SendStatTask(Context appContext, TaskFinishCallback callback) {
		super(appContext, callback);
	}
	
	@Override
	public final void work() throws UnsupportedEncodingException {
		AppConfig config = AppConfig.getInstance(appContext);
		String url = config.getServiceEntry("send_stat_info", "/panguso/client/Opt.action");
		url = StringUtil.setUrlParam(url, "channel", config.market);
		
		// With a count of 3, the body is
		// <xml><Optitemlist><Optitem><item>1</item><count>3</count></Optitem></Optitemlist></xml>.
		StringBuilder sb = new StringBuilder(256);
		sb.append("<xml><Optitemlist>");
		sb.append("<Optitem>");
		sb.append("<item>1</item>");
		long count = VoiceRecognitionStat.voiceRecognizedCount(appContext.getContentResolver());
		sb.append("<count>").append(count + "").append("</count>");
		sb.append("</Optitem>");
		sb.append("</Optitemlist></xml>");
		TreeMap<String, String> reqHeaders = new TreeMap<String, String>();
		reqHeaders.put("Content-Type", "text/xml");
		// The body is encoded as UTF-8, which is why work declares UnsupportedEncodingException.
		client.sendRequest("POST", url, reqHeaders, sb.toString().getBytes("UTF-8"), new SendStatCallback(this), null);
	}
}
