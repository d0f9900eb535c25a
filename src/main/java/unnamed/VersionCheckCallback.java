/*
 * Handles the version-check task result. On success it compares the server's version with the
 * installed one and shows either an update confirm dialog or a no-new-version message. On failure
 * it shows the formatted error. Each dialog is stored in activity.infoDialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainActivity;

/**
 * 检查版本升级
 *
 */
public final class VersionCheckCallback extends BkTaskCallback
{

    private MainActivity activity;

    public VersionCheckCallback(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final boolean onTaskResult(int i, String s, String s1, int j, String s2, Bundle bundle)
    {
        Context context = activity;
        String url = bundle.getString("url"); // 取出返回值的URL
        if(j == 0) // 成功返回
        {
            String curVerName = AppUtils.getVersionName(context); // 获得当前版本号
            int curVerCode = AppUtils.getVersionCode(context); // 获得当前版本代码
            String verCodeStr = bundle.getString("version_code"); // 获得最新版本代码
            // -1 is passed as the fallback, so an absent code cannot exceed the installed version
            // code.
            int verCode = StringUtil.parseIntOr(verCodeStr, -1);
            String verName = bundle.getString("version"); // 获得最新版本名称
            Log.d("MainActivity", "oldVer: " + curVerName + "," + curVerCode + ", newVer:" + verName + "," + verCodeStr);
            // For example, server code 12 against installed 10 offers the update. With the code
            // string absent, names compare as strings, so "1.2" beats "1.1"; an unparsable but
            // non-empty code gets no name check.
            boolean isHavingNewVersion = false;
            // Without a url no update is offered, whatever the versions say.
            if(url != null && url.length() > 0)
            {
                if(verCode > curVerCode) // 如果最新版本代码大于当前版本代码
                    isHavingNewVersion = true;
                else
                if((verCodeStr == null || verCodeStr.length() <= 0) && verName != null && verName.length() > 0 && verName.compareTo(curVerName) > 0) // 缺失版本代码时比较版本名称
                    isHavingNewVersion = true;
            }
            if(isHavingNewVersion)
            {
                String msg = context.getResources().getString(com.welrerio.panguso.R.string.versioninfo_newversion_msg);
                // {0} in the template takes the new version name and {1} the raw code string.
                msg = StringUtil.replaceFirst(msg, "{0}", verName);
                msg = StringUtil.replaceFirst(msg, "{1}", verCodeStr);
                DialogInterface.OnClickListener listener = new OpenUrlDialogListener(this, url, context);
                activity.infoDialog = DialogUtils.showConfirmDlg(context, null, msg, listener, null); // 调出确认框
            } else
            {
                String msg = context.getString(com.welrerio.panguso.R.string.versioninfo_newversion_no_new_version_msg);
                activity.infoDialog = DialogUtils.showInfoDlg(context, msg, null); // 调出信息框
            }
        } else
        {
            // The error text is built from the result code j and the message s2.
            String errMsg = StringUtil.formatErrorCode(j, s2, null);
            activity.infoDialog = DialogUtils.showErrorDlg(context, errMsg, null);
        }
        // Reports every result as handled, success or not.
        return true;
    }
}
