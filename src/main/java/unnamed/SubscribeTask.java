/*
 * Sends a subscription request built from category, query, type, the device imsi, and an optional
 * phone number and email. SubscribeResponseHandler passes the reply to parseXml(), which reads the
 * root's status and msg child elements into fields. toBundle() returns them as result.status and
 * result.msg beside the error code and message.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;

public final class SubscribeTask extends AbstractTask {

    private String category = "";
    private String query    = "";
    private String phone    = "";
    private String email    = "";
    private String type     = "";

    /**
     * 状态
     */
    private String  status = "";
    /**
     * 提示信息
     */
    private String  message = "";

    public SubscribeTask(Context ctx, TaskFinishCallback callback, String category, 
            String query, String phone, String email, String type){
        super(ctx, callback);
        this.category = category;
        this.query = query;
        this.phone = phone;
        this.email = email;
        this.type = type;
    }

    @Override
    public final void work() {

        AppConfig cfg = AppConfig.getInstance(appContext);
        String url = cfg.getServiceEntry("subscribe", "/panguso/dingyue.action");

        url = StringUtil.setUrlParam(url, "c", category);
        url = StringUtil.setUrlParam(url, "q", query);
        url = StringUtil.setUrlParam(url, "t", type);
        url = StringUtil.setUrlParam(url, "imsi", AppConfig.getInstance(appContext).imsi);
        // A null or empty phone or email is left off the URL entirely, while category, query and
        // type are always set.
        if (phone != null && phone.length() > 0){
            url = StringUtil.setUrlParam(url, "phone", phone);
        }
        if (email != null && email.length() > 0){
            url = StringUtil.setUrlParam(url, "email", email);
        }

        AbstractHttpHandler handler = new SubscribeResponseHandler(this);
        client.sendRequest("GET", url, null, null, handler, null);
    }

    /**
     * Reads a flat document such as <r><status>0</status><msg>ok</msg></r>. The first next()
     * reaches the root, each turn of the loop reads one child and its text, and the loop stops at
     * the first event that is not a start tag, such as the root's end tag. Returns false only when
     * the parser throws; unknown tags are logged and skipped.
     */
    public final boolean parseXml(InputStream is, String encoding) {

        boolean result = true;

        try {
            XmlParser parser = new XmlParser();

            parser.setInput(is, null);
            parser.next();

            // 2: 开始标签
            while ((parser.next()) == 2) {
                String tagName = parser.getName();
                String value = parser.nextText();
                Log.i("SubscribeTask", "[parseXml] " + tagName + "=" + value + 
                            ", current: " + parser.getDepth() + ", name: " + parser.getName());
                if (tagName == null || tagName.length() <= 0){
                    continue;
                }

                if ("status".equals(tagName)){
                    this.status = value;
                } else if ("msg".equals(tagName)){
                    this.message = value;
                } else{
                    Log.e("SubscribeTask", "[parseXml] Unsupported value: " + tagName);
                    continue;
                }
            }
        } catch (Exception ex) {
            Log.e("SubscribeTask", "[parseXml]", ex);
            result = false;
        }

        return result;
    }

    @Override
    public final Bundle toBundle(){
        Bundle bundle = super.toBundle();
        bundle.putString("result.status", status);
        bundle.putString("result.msg", message);
        return bundle;
    }
}
