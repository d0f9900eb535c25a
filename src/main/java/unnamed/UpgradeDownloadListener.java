/*
 * Accept action of the upgrade dialog: builds an HTTP URL from the given download URL and the
 * configured service host, then opens it with an ACTION_VIEW intent.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpgradeDownloadListener implements DialogInterface.OnClickListener {
	private BkServiceHelper helper;
	private String url;
	
	UpgradeDownloadListener(BkServiceHelper helper, String url) {
		this.helper = helper;
		this.url = url;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String downUrl = StringUtil.buildHttpUrl(url, AppConfig.getInstance(helper.activity).serviceHost);
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
		helper.activity.startActivity(it);
	}
}
