/*
 * Opens the new-version URL from the version dialog. The stored url is combined with
 * AppConfig.serviceHost by StringUtil.buildHttpUrl and handed to an ACTION_VIEW intent.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 发现更新版本的的回调响应
 */
final class OpenUrlDialogListener
	implements DialogInterface.OnClickListener
{

    private Context context;
	private String url;

	/**
	 * The button index is not checked, so the URL opens for whichever button this listener is set
	 * on.
	 */
	public final void onClick(DialogInterface dialoginterface, int i)
    {
        AppConfig appconfig = AppConfig.getInstance(context);
        String s = appconfig.serviceHost;
        String fullUrl = StringUtil.buildHttpUrl(url, s);
        Uri uri = Uri.parse(fullUrl);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        context.startActivity(intent);
    }

    OpenUrlDialogListener(VersionCheckCallback versioncheckcallback, String s, Context context1)
    {
        url = s;
        context = context1;
    }
}
