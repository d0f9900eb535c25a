/*
 * Holds one account entry and stores the account list as raw XML at weibo/site_list in the app
 * cache. saveAccounts writes downloaded bytes as they are; loadAccounts reads them back, and
 * parseAccounts turns each Webinfobean element into an account. getIconPath derives a cache file
 * name for an account icon in the same weibo folder.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

public final class WeiboAccount {
    public String userId = "";
    public String siteId = "";
    public String weiboName = "";
    public String nickname = "";
    /**
     * Set only by parseAccounts; within this class it is read only by toString, as is
     * accessSecret.
     */
    private String accessKey = "";
    private String accessSecret = "";
    public String iconUrl = "";

    @Override
    public final String toString() {
        return "[uid:" + userId + ",sid:" + siteId + ",sn:" + weiboName + 
                ",n:" + nickname + ",ak:" + accessKey + ",as:" + accessSecret +
                ",url:" + iconUrl + "]" ;
    }
    
    /**
     * Appends "icon_" and the result of StringUtil.urlEncode on the icon URL, so each URL maps to
     * its own file. For example, a cache dir of "/c" gives "/c/weibo/icon_" followed by the
     * encoded URL.
     */
    public static String getIconPath(Context pCon, String pIconUrl) {
    	String dir = pCon.getCacheDir().toString();
    	if (!dir.endsWith(File.separator)) {
    		dir += File.separator;
    	}
    	StringBuilder path = new StringBuilder(dir);
    	path.append("weibo").append(File.separator);
    	path.append("icon").append("_").append(StringUtil.urlEncode(pIconUrl));
    	return path.toString();
    }
    
    /**
     * Null when the context is null, the read yields null, or no account is parsed.
     */
    public static ArrayList loadAccounts(Context pCon) {
        ArrayList ret = null;
        if (pCon != null) {
            String path = getAccountListPath(pCon);
            byte[] buf = FileStore.readFile(path);
            if (buf != null) {
                ret = parseAccounts(buf);
            }
        }
        return ret;
    }
    
    /**
     * Unlike the category and news parsers, it keeps every Webinfobean, even one with no fields,
     * and missing fields stay "". An exception is logged, and the accounts parsed before it are
     * returned.
     */
    public static ArrayList parseAccounts(byte[] pBuf) {
        ArrayList ret = null;
        if (pBuf != null) {
            try {
                XmlParser x = new XmlParser();
                x.setInput(new ByteArrayInputStream(pBuf), null);
                x.next();
                // 2: start tag
                while (2 == x.next()) {
                    if ("status".equals(x.getName())) {
                        String val = x.nextText();
                        Log.d("PanguWeiboItem", "status=" + val);
                    } else if ("msg".equals(x.getName())) {
                        String val = x.nextText();
                        Log.d("PanguWeiboItem", "msg=" + val);
                    } else if ("weiboinfolist".equals(x.getName())) {
                        while (2 == x.next()) {
                            if ("Webinfobean".equals(x.getName())) {
                                WeiboAccount item = new WeiboAccount();
                                // Each child element is read as a name and text pair; names it
                                // does not know are logged and dropped.
                                while (2 == x.next()) {
                                    String prop = x.getName();
                                    String val = x.nextText();
                                    if ((prop != null) && (prop.length() > 0)) {
                                        if ("userid".equals(prop)) {
                                            item.userId = val;
                                        } else if ("siteid".equals(prop))           
                                        {
                                        	item.siteId = val;
                                        } else if (("weiboname".equals(prop))) {
                                            item.weiboName = val;
                                        }
                                        else if ("nickname".equals(prop)) {
                                            item.nickname = val;
                                        }
                                        else if ("accessKey".equals(prop)) {
                                            item.accessKey = val;
                                        }
                                        else if ("accessSec".equals(prop)) {
                                            item.accessSecret = val;
                                        }
                                        else if ("iconurl".equals(prop)) {
                                            item.iconUrl = val;
                                        }
                                        else {
                                            Log.e("PanguWeiboItem", " Unsupported value: " + prop + "=" + val);
                                        }
                                    }
                                }
                                if (ret == null) {
                                    ret = new ArrayList(5);
                                }
                                ret.add(item);
                            } else {
                                x.skip();
                            }
                        }
                    } else {
                        x.skip();
                    }
                }
            }
            catch (Exception e) {
                Log.e("PanguWeiboItem", "[parseXml]", e);
            }
        }
        
        return ret;
    }
    
    /**
     * Calls AppUtils.deleteDir on the list's own path, then writes the new bytes to that path
     * without parsing them.
     */
    public static void saveAccounts(Context pCon, byte[] pBuf) {
        if ((pBuf != null) && (pCon != null)) {
            
            // remove the old list before writing the new one
            AppUtils.deleteDir(getAccountListPath(pCon));
            
            String path = getAccountListPath(pCon);
            FileStore.writeFile(path, pBuf);
        }
    }
    
    /**
     * The same weibo folder also holds DraftItem's draft_list and the icons from getIconPath.
     */
    private static String getAccountListPath(Context pCon) {
    	String dir = pCon.getCacheDir().toString();
    	if (!dir.endsWith(File.separator)) {
    		dir += File.separator;
    	}
    	
    	StringBuilder path = new StringBuilder(dir);
    	path.append("weibo").append(File.separator);
    	path.append("site_list");
    	String retPath = path.toString();
    	return retPath;
    }
}
