/*
 * Serves the sys id. Its actions leave the app, cancel and query background tasks spread across
 * several managers, and launch activities, services and broadcasts built from request fields.
 * Others report device and display facts, write log lines, run JavaScript, compose an SMS and open
 * URLs. Intents get typed extras from a param string decoded by applyExtras. Only get_info,
 * is_task_running, set_task_info and is_activity_exist return a value; every other action returns
 * an empty string.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welrerio.panguso.R;

import java.util.Iterator;
import java.util.Map;

public final class SysIfc extends ExtPlugin
{
    public SysIfc (IfcEnv host)
    {
        super (host);
    }

    @Override
    public final String handle (Bundle bd)
    {
        String act = bd.getString ("act");
        if ("exit_app".equals (act))
        {
            String cfm = bd.getString ("confirm");
            // A missing or unparsable confirm field counts as true, which shows the dialog;
            // ExitClickListener finishes the activity if the user accepts. confirm=false finishes
            // at once.
            if (StringUtil.parseBooleanOr (cfm, true))
            {
                DialogUtils.showConfirmDlg (host.activity, null,
                    host.activity.getString (R.string.dialog_confirm_exit), new ExitClickListener(this),
                    null);
            }
            else
            {
                host.activity.finish ();
            }
        }
        else if ("cancel_task".equals (act))
        {
        	// A missing or unparsable taskid becomes -1, which means no id; a tag alone is then
        	// enough.
        	int taskId = StringUtil.parseIntOr (bd.getString ("taskid"), -1);
        	String tag = bd.getString("tag");
        	Log.d("ExtIfcSys", "cancel_task. " + taskId + ", " + tag);
            // A call is rejected only when it has neither an id nor a tag. Otherwise the managers
            // are tried in order and short-circuit at the first one that claims the task. With an
            // id, the request manager goes first, then the history notifier. The cache manager is
            // tried with the id and tag only if both of those fail, and the service helper only if
            // the cache manager fails too. For example, id 7 that is a history fetch stops at
            // history.cancel. Without an id, only the cache manager is asked, by tag.
            if (taskId < 0 && !(tag != null && tag.length() > 0))
            {
                Log.e ("ExtIfcSys", "Invalid param: taskid=" + taskId);
            }
            else if ((taskId < 0
                    || (!host.requestMgr.cancelRequest (taskId) && !host.history.cancel (taskId)))
                    && !host.cacheMgr.cancelTask(taskId, tag))
            {
            	// This branch can be reached through the tag alone, so the service helper is
            	// called only when an id exists.
            	if(taskId >= 0)
            		host.host.cancelTask (taskId);
            }
        }
        else if ("is_task_running".equals (act))
        {
            int taskId = StringUtil.parseIntOr (bd.getString ("taskid"), -1);
            String tag = bd.getString("tag");
            // A valid id is looked up only in the service helper; otherwise the cache manager
            // searches by tag and receives -1 as the id.
            boolean bFound = taskId >= 0 ? host.host.hasTask (taskId) : host.cacheMgr.hasTask(taskId, tag);
            return bFound ? "true" : "false";
        }
        else if("set_task_info".equals(act))
        {
        	int taskId = StringUtil.parseIntOr(bd.getString("taskid"), -1);
        	String tag = bd.getString("tag");
        	String callback = bd.getString("callback");
        	Log.d("ExtIfcSys", "set_task_info: " + taskId + ", " + tag + ", "+ callback);
        	// The id may be -1 here; the cache manager decides whether a tag alone is enough.
        	boolean success = host.cacheMgr.setTaskInfo(taskId, tag, callback);
        	return success ? "true" : "false";
        }
        else if (("start_activity".equals (act)))
        {
            String action = bd.getString ("action");
            String data = bd.getString ("uri");
            String packagename = bd.getString ("packagename");
            String classname = bd.getString ("classname");
            String param = bd.getString ("param");

            Log.d ("ExtIfcSys", "start_activity " + action + ", " + data + ", " + packagename + ", "
                + classname + param);

            // The intent is assembled in the same order for start_service and broadcast_intent:
            // action, then optional data URI, then optional explicit component, then extras.
            Intent intent = new Intent (action);

            if (data != null && data.length () > 0)
            {
                intent.setData (Uri.parse (data));
            }

            // An explicit component is set only when packagename is present; classname is passed
            // as it stands.
            if ((packagename != null && packagename.length () > 0))
            {
                intent.setClassName (packagename, classname);
            }

            applyExtras (param, intent);
            // setFlags replaces any flags set earlier with NEW_TASK alone. This start has no try
            // block, unlike compose_sms, so a launch exception leaves handle without a result.
            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            host.activity.startActivity (intent);
        }
        else if (("start_service".equals (act)))
        {
            String action = bd.getString ("action");
            String data = bd.getString ("uri");
            String packagename = bd.getString ("packagename");
            String classname = bd.getString ("classname");
            String param = bd.getString ("param");

            Log.d ("ExtIfcSys", "start_service " + action + ", " + data + ", " + packagename + ", "
                + classname + param);

            Intent intent = new Intent (action);

            if (data != null && data.length () > 0)
            {
                intent.setData (Uri.parse (data));
            }

            if ((packagename != null && packagename.length () > 0))
            {
                intent.setClassName (packagename, classname);
            }

            applyExtras (param, intent);
            // The same flag is applied to the service intent before startService.
            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            host.activity.startService (intent);
        }
        else if (("broadcast_intent".equals (act)))
        {
            String action = bd.getString ("action");
            String data = bd.getString ("uri");
            String packagename = bd.getString ("packagename");
            String classname = bd.getString ("classname");
            String param = bd.getString ("param");

            Log.d ("ExtIfcSys", "broadcast_intent " + action + ", " + data + ", " + packagename
                + ", " + classname + param);

            Intent intent = new Intent (action);

            if (data != null && data.length () > 0)
            {
                intent.setData (Uri.parse (data));
            }

            if ((packagename != null && packagename.length () > 0))
            {
                intent.setClassName (packagename, classname);
            }

            applyExtras (param, intent);
            // Broadcasts carry no launch flags; the extras from param are the only difference from
            // a bare intent.
            host.activity.sendBroadcast (intent);
        }
        else if ("get_info".equals (act))
        {
            String name = bd.getString ("name");
            return getSystemInfo (name);
        }
        else if ("log".equals (act))
        {
            String tag = bd.getString ("tag");
            String txt = bd.getString ("txt");
            // Both the log tag and the text come from the page as sent.
            Log.d (tag, txt);
        }
        else if ("set_param".equals (act))
        {
            String name = bd.getString ("name");
            String txt = bd.getString ("txt");
            if (name == null || name.length () <= 0)
            {
                Log.e ("ExtIfcSys", "Invalid param. name=" + name + ", txt=" + txt);
            }
        }
        else if ("call_js".equals (act))
        {
            String txt = bd.getString ("txt");
            if (txt != null && txt.length () > 0)
            {
                // Only non-empty script text reaches the request manager.
                host.requestMgr.executeJs (txt);
            }
            else
            {
                Log.e ("ExtIfcSys", "Invalid param. txt=" + txt);
            }
        }
        else if ("is_activity_exist".equals (act))
        {
            String packageName = bd.getString ("packagename");
            String activityName = bd.getString ("classname");
            // Both names are required; a missing one is logged and the action answers "false".
            if (packageName != null && packageName.length () > 0 && activityName != null
                && activityName.length () > 0)
            {
                if (AppUtils.isActivityExists (host.activity, packageName, activityName))
                {
                    return "true";
                }
            }
            else
            {
                Log.e ("ExtIfcSys", "Invalid param. activityName=" + activityName + ", packageName="
                    + packageName);
            }
            return "false";
        }
        else if ("compose_sms".equals (act))
        {
            String txt = bd.getString ("txt");
            AppConfig cfg = AppConfig.getInstance (host.activity);
            // Uses the smsto scheme with an empty recipient, so the user picks the number.
            Intent intent = new Intent (Intent.ACTION_SENDTO, Uri.fromParts ("smsto", "", null));
            // The isOms flag selects which set of extra keys carries the message body.
            if (cfg.isOms)
            {
                intent.putExtra ("key_message_body", txt);
                intent.putExtra ("key_compose_mode", true);
                intent.putExtra ("key_exit_on_sent", true);
            }
            else
            {
                intent.putExtra ("sms_body", txt);
            }
            try
            {
                // A missing SMS app is logged as a warning instead of failing the call.
                host.activity.startActivity (intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.w ("ExtIfcSys", "no sms app", e);
            }
        }
        else if ("invoke_browser".equals (act))
        {
            String url = bd.getString ("url");
            // Unlike compose_sms, this start has no exception handling.
            Intent browserintent = new Intent ("android.intent.action.VIEW", Uri.parse (url));
            host.activity.startActivity (browserintent);
        }
        else
        {
            Log.e ("ExtIfcSys", "Can't find act=" + act + " in obj=ui");
        }

        return "";
    }

    /**
     * Returns an empty string for an unknown name. Display metrics come from the values cached
     * when IfcEnv was built, while webkit_width and webkit_height are read live from the view.
     */
    private String getSystemInfo (String name)
    {
        Context a = host.activity;
        AppConfig cfg = AppConfig.getInstance (a);
        if ("display_width".equals (name))
        {
            return Integer.toString (host.displayWidth);
        }
        else if ("display_height".equals (name))
        {
            return Integer.toString (host.displayHeight);
        }
        else if ("display_density".equals (name))
        {
            return Float.toString (host.displayDensity);
        }
        else if ("webkit_width".equals (name))
        {
            // The view reports 0 until it has been laid out.
            return Integer.toString (host.webView.getWidth ());
        }
        else if ("webkit_height".equals (name))
        {
            return Integer.toString (host.webView.getHeight ());
        }
        else if ("os".equals (name))
        {
            return "android";
        }
        else if ("client_version".equals (name))
        {
            return AppUtils.getVersionName (a);
        }
        else if ("imsi".equals (name))
        {
            return AppUtils.getSubscriberId (a);
        }
        else if ("operator".equals (name))
        {
            try
            {
                String phoneNum = "";
                TelephonyManager telephonyManager =
                    (TelephonyManager) a.getSystemService (Context.TELEPHONY_SERVICE);
                // If the telephony lookup throws, the exception is logged and control falls
                // through to the empty string at the end.
                phoneNum = telephonyManager.getSimOperator ();
                return phoneNum;
            }
            catch (Exception ex)
            {
                Log.e ("ExtIfcSys", "Exception ", ex);
            }
        }
        else if ("operator_name".equals (name))
        {
            try
            {
                String phoneNum = "";
                TelephonyManager telephonyManager =
                    (TelephonyManager) a.getSystemService (Context.TELEPHONY_SERVICE);
                phoneNum = telephonyManager.getSimOperatorName ();
                return phoneNum;
            }
            catch (Exception ex)
            {
                Log.e ("ExtIfcSys", "Exception ", ex);
            }
        }
        else if ("has_sdcard".equals (name))
        {
            boolean yes = AppUtils.isSdcardMounted ();
            return yes ? "true" : "false";
        }
        else if ("display_lang".equals (name))
        {
            // The language comes from a string resource, so it follows the resource set the
            // activity loaded.
            return host.activity.getString (R.string.language);
        }
        else if ("font_scale".equals (name))
        {
            Configuration config = a.getResources ().getConfiguration ();
            return Float.toString (config.fontScale);
        }
        else if ("sdk_ver".equals (name))
        {
            return Integer.toString (cfg.sdkVersion);
        }
        else if ("is_oms".equals (name))
        {
            return AppConfig.getInstance (a).isOms ? "true" : "false";
        }

        // Unknown names, and the operator branches after an exception, end up here.
        return "";
    }

    /**
     * The first letter of each key picks the extra's type and is then removed: b boolean (default
     * false), d double, f float (parsed as double), i int, l long, s string. A key starting with
     * any other letter is kept whole as a string. For example, key bshow=true becomes boolean show
     * true, key id=9 becomes int d 9, and key name=x stays string name. Numbers that fail to parse
     * become 0. Nothing happens for null or empty param.
     */
    public static void applyExtras (String param, Intent intent)
    {
        if (param != null && param.length () > 0)
        {
            Map<String, String> map = StringUtil.parseQueryParams (param);
            // A null or empty result from parsing is logged and adds no extras.
            if (map != null && map.size () > 0)
            {
                Iterator itr = map.keySet ().iterator ();
                String k;
                while (itr.hasNext ())
                {
                    k = (String) itr.next ();
                    // Empty keys are skipped, but a one-letter key such as "i" becomes an extra
                    // named "".
                    if (k != null && k.length () > 0)
                    {
                        // Values are URL-decoded here, after parseQueryParams has produced the
                        // map.
                        String v = StringUtil.urlDecode (map.get (k));
                        if (k.startsWith ("b"))
                        {
                            k = k.substring (1);
                            boolean b = StringUtil.parseBooleanOr (v, false);
                            intent.putExtra (k, b);
                            Log.d ("ExtIfcSys", "putExtra: boolean " + k + "->" + b);
                        }
                        else if (k.startsWith ("d"))
                        {
                            k = k.substring (1);
                            double d = StringUtil.parseDoubleOr (v, 0);
                            intent.putExtra (k, d);
                            Log.d ("ExtIfcSys", "putExtra: double " + k + "->" + d);
                        }
                        else if (k.startsWith ("f"))
                        {
                            k = k.substring (1);
                            float f = (float) StringUtil.parseDoubleOr (v, 0);
                            intent.putExtra (k, f);
                            Log.d ("ExtIfcSys", "putExtra: float " + k + "->" + f);
                        }
                        else if (k.startsWith ("i"))
                        {
                            k = k.substring (1);
                            int i = StringUtil.parseIntOr (v, 0);
                            intent.putExtra (k, i);
                            Log.d ("ExtIfcSys", "putExtra: int " + k + "->" + i);
                        }
                        else if (k.startsWith ("l"))
                        {
                            k = k.substring (1);
                            long l = StringUtil.parseLongOr (v, 0);
                            intent.putExtra (k, l);
                            Log.d ("ExtIfcSys", "putExtra: long " + k + "->" + l);
                        }
                        else if (k.startsWith ("s"))
                        {
                            k = k.substring (1);
                            intent.putExtra (k, v);
                            Log.d ("ExtIfcSys", "putExtra: string " + k + "->" + v);
                        }
                        else
                        {
                            intent.putExtra (k, v);
                            Log.d ("ExtIfcSys", "putExtra: string " + k + "->" + v);
                        }
                    }
                }
            }
            else
            {
                Log.e ("ExtIfcSys", "Failed to parse param: " + param);
            }
        }
    }
}
