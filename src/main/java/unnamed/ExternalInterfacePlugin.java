/*
 * Routes string-keyed requests from a Bundle to package-manager queries and activity launches on
 * the host activity. handle reads the "act" value, runs one matching branch, and returns a result
 * string for queries (a version name, or "true"/"false") and an empty string for actions that only
 * start something. Launch branches build an explicit Intent that defaults to the MAIN action, copy
 * extras from a parameter string through SysIfc.applyExtras, and start it for result with request
 * code 12345. Install branches open a URL with ACTION_VIEW instead. Most failures are logged
 * rather than thrown.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.welrerio.panguso.R;

public final class ExternalInterfacePlugin extends ExtPlugin {
    public ExternalInterfacePlugin(IfcEnv ifcEnv) {
        super(ifcEnv);
    }

    /**
     * 判断包名对应的应用是否已安装
     * 
     * @param packagename 应用的包名
     * @return "true" 已安装   "false" 未安装
     */
    private String isPackageInstalled(String packagename) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; the
        // catch logs it and control falls through to "false".
        try {
            PackageInfo pi = host.activity.getPackageManager().getPackageInfo(packagename, 0);
            if (pi != null) {
                return "true";
            }
        } catch(Exception e) {
            Log.e("ExtIfcPlugin", "exception", e);
        }
        return "false";
    }
    
    private void invokeActivity(String packagename, String classname, String action, String params) {
        Log.d("ExtIfcPlugin", "invoke. packagename=" + packagename + ", params: " + params);
        try {
            final Intent intent = new Intent();
            // A null or empty action falls back to MAIN, so callers can pass only package and
            // class names; for example action "" becomes "android.intent.action.MAIN".
            if (action != null && action.length() > 0) {
                intent.setAction(action);
            } else {
                intent.setAction("android.intent.action.MAIN");
            }
            intent.setClassName(packagename, classname);
            SysIfc.applyExtras(params, intent);

            // The fixed request code 12345 is what the host activity receives in onActivityResult
            // for every launch made here.
            host.activity.startActivityForResult(intent, 12345);
        } catch (Exception e) {
            Log.e("ExtIfcPlugin", "Exception calling plugin, ", e);
        }
    }

    /**
     * 取得已安装应用的版本名, 取不到时返回空字符串
     * 
     * @param packageName 应用的包名
     */
    private String getPackageVersion(String packageName) {
        try {
            PackageInfo pi = host.activity.getPackageManager().getPackageInfo(packageName, 0);
            if (pi != null) {
                // If the app's manifest declares no versionName, this returns null rather than the
                // empty string.
                return pi.versionName;
            }
        } catch(Exception e) {
            Log.e("ExtIfcPlugin", "exception", e);
        }
        return "";
    }

    private void openUrl(String url) {
        // There is no try block here, so a null URL or a missing viewer throws out of handle to
        // its caller.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        host.activity.startActivity(it);
    }

    @Override
    public final String handle(Bundle params) {
        // Comparing as constant.equals(act) keeps a missing "act" from throwing; a null act ends
        // in the final else branch.
        String act = params.getString("act");
        // 取得版本号
        if (ACT_GET_VER.equals(act)) {
            // 无需回调
            return getPackageVersion(params.getString("packagename"));
        }
        // 安装
        else if (ACT_INSTALL.equals(act)) {
            // 无需回调
            openUrl(params.getString("url"));
        }
        // 启动应用
        else if (ACT_INVOKE.equals(act)) {
            // 无需回调
            invokeActivity(params.getString("packagename"), params.getString("classname"), params.getString("action"), params.getString("param"));
        }
        // 启动应用, 如果没有安装, 则安装
        else if (ACT_INSTALL_INVOKE.equals(act)) {
            // 无需回调
            String packagename = params.getString("packagename");
            String classname = params.getString("classname");
            String action = params.getString("action");
            String param = params.getString("param");
            String uri = params.getString("url");
            String version = params.getString("version");
            Log.d("ExtIfcPlugin", "install_invoke. packagename=" + packagename + ", params: " + param);
            

            // A null result is treated as not installed, which sends the user to the install URL.
            String installVersion= AppUtils.getVersionNameOf(host.activity, packagename);
            Log.d("ExtIfcPlugin", "installVersion:"+installVersion);
            if (installVersion == null) {
                openUrl(uri);
            } else {
                // Only a non-empty requested version that differs from the installed one triggers
                // a reinstall. For example, requested "2.0" with installed "1.5" opens the URL, or
                // launches the old app when no URL is given; an empty or matching version simply
                // launches.
                if (version != null && version.length() > 0 && !version.equals(installVersion)) {
                    Log.i("ExtIfcPlugin", "packagename="+packagename+", installed="+installVersion+", version="+version);
                    if (uri != null && uri.length() > 0) {
                        openUrl(uri);
                    } else {
                        invokeActivity(packagename, classname, action, param);
                    }
                } else {
                    invokeActivity(packagename, classname, action, param);
                }
            }
        }
        else if (ACT_INVOKE_MUSIC.equals(act)) {
            // 无需回调
        	String packagename = params.getString("packagename");
            String classname = params.getString("classname");
            String action = params.getString("action");
            String param = params.getString("param");
            Log.d("ExtIfcPlugin", "invoke_music. packagename=" + packagename + ", params: " + param);
            // Launching requires either the configured cmwap flag or a positive network check;
            // otherwise the user only sees a dialog. The launch steps repeat invokeActivity
            // inline.
            if (AppConfig.getInstance(host.activity).useCmwap || AppUtils.isCmwapOrCmnet(host.activity)) {
                try {
                	final Intent intent = new Intent();
                    if (action != null && action.length() > 0) {
                        intent.setAction(action);
                    } else {
                        intent.setAction("android.intent.action.MAIN");
                    }
                    intent.setClassName(packagename, classname);
                    SysIfc.applyExtras(param, intent);
                    host.activity.startActivityForResult(intent, 12345);
                } catch (Exception e) {
                    Log.e("ExtIfcPlugin", "Exception calling plugin, ", e);
                }
            } else {
                DialogUtils.showInfoDlg(host.activity,
                        host.activity.getString(R.string.music_needs_gprs), null);
            }
        }
        // 应用是否已安装
        else if (ACT_IS_INSTALL.equals(act)) {
            // The answer is a string, not a boolean, because handle returns String to its caller.
            String packagename = params.getString("packagename");
            // 返回值为String类型true 或 false
            return isPackageInstalled(packagename);
        }
        // 删除应用
        else if( ACT_UNINSTALL.equals(act)){
        	String packagename = params.getString("packagename");
			try {
				// A "package:" URI with ACTION_DELETE asks the system to show its uninstall prompt
				// for that app.
				Uri uri = Uri.fromParts("package", packagename, null);
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				// NEW_TASK lets the uninstall screen start in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				host.activity.startActivity(intent);
			} catch (Exception e) {
				 Log.e("ExtIfcPlugin", "Exception calling uninstall plugin.");;
			}
        }else{
        	 // An unrecognised act is only logged and falls through to the empty-string return.
        	 Log.e("ExtIfcPlugin", "Can't find act=" + act +" in obj=ui");;
        }

        // Every branch that does not return above, including the failure and unknown-act cases,
        // yields "".
        return "";
    }

    /**
     * These strings are the exact "act" values a caller must send for handle to pick a branch.
     */
    private static final String ACT_INSTALL_INVOKE = "install_invoke";
    private static final String ACT_INVOKE = "invoke";
    private static final String ACT_INSTALL = "install";
    private static final String ACT_GET_VER = "get_ver";
    private static final String ACT_IS_INSTALL = "is_install";
    private static final String ACT_INVOKE_MUSIC = "invoke_music";
    private static final String ACT_UNINSTALL = "uninstall";
}
