/*
 * Requests widget news content, adding the imsi and an o flag that is "1" when cfg.isCmwap is set
 * and "0" otherwise. The response goes to a RefreshWidgetNewsTask built with this task.
 */
package unnamed;

import android.content.Context;

public final class WidgetNewsTask extends AbstractTask {

    public WidgetNewsTask(Context ctx, TaskFinishCallback callback){
        super(ctx, callback);
    }

    @Override
    public final void work() {

        AppConfig cfg = AppConfig.getInstance(appContext);
        String url = cfg.getServiceEntry("widget_news", "/panguso/client/getWidgetContent.action");
        url = StringUtil.setUrlParam(url, "imsi", cfg.imsi);
        
        url = StringUtil.setUrlParam(url, "o", cfg.isCmwap ? "1" : "0");

        AbstractHttpHandler handler = new RefreshWidgetNewsTask(this);
        client.sendRequest("GET", url, null, null, handler, null);
    }
}
