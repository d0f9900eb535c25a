/*
 * Reports the market channel, IMSI and device id to the server as query parameters of a GET
 * request. SendMarketInfoCallback handles the reply.
 */
package unnamed;

import android.content.Context;

public final class SendMarketInfoTask extends AbstractTask {
	public SendMarketInfoTask(Context appContext, TaskFinishCallback callback) {
		super(appContext, callback);
	}

	@Override
	public final void work() {
		AppConfig config = AppConfig.getInstance(appContext);
		String url = config.getServiceEntry("send_market_info", "/panguso/client/OptChannel.action");
		url = StringUtil.setUrlParam(url, "channel", config.market);
		url = StringUtil.setUrlParam(url, "imsi", config.imsi);
		url = StringUtil.setUrlParam(url, "imei", AppUtils.getDeviceId(appContext));
		client.sendRequest("GET", url, null, null, new SendMarketInfoCallback(this), null);
	}
}
