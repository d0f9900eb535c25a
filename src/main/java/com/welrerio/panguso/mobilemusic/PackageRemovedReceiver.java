/*
 * Reacts to a package-removal broadcast: when the removed package is one of the two named market
 * clients and the broadcast says its data was removed, it opens the system uninstall screen for
 * this app's own package.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Asks to uninstall this application when a market client package
 * is removed together with its data.
 */
public class PackageRemovedReceiver extends BroadcastReceiver {
	private String TAG = "PackageRemovedReceiver";
	
	public static final String ASPIRE_MM_PACKAGE_NAME = "com.aspire.mm"; 
	public static final String WELRERIO_MM_PACKAGE_NAME = "com.welrerio.mmarket"; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive");
		Uri data = intent.getData();
        if (data != null) {
        	// For a "package:" URI the scheme-specific part is the package name.
        	String packageName = data.getSchemeSpecificPart();
        	if(packageName != null){
        		Log.i(TAG, packageName);
        		
        		// A missing extra counts as false, so only removals that also wiped the package's
        		// data go on.
        		boolean removeExtra = intent.getBooleanExtra("android.intent.extra.DATA_REMOVED", false);
        		if(removeExtra){
        			if(packageName.equals(WELRERIO_MM_PACKAGE_NAME) || packageName.equals(ASPIRE_MM_PACKAGE_NAME)){
        				Intent delIntent = new Intent(Intent.ACTION_DELETE);
        				delIntent.addCategory(Intent.CATEGORY_DEFAULT);
        				// NEW_TASK is required because a receiver's Context is not an Activity.
        				delIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				delIntent.setData(Uri.parse("package:" + context.getPackageName()));
        				context.startActivity(delIntent);
        			}
        		}
        	}
        }
	}
}
