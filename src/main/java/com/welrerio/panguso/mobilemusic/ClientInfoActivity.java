/*
 * Fills the client_info layout's version text with the three InitServiceInfo version constants
 * joined by hyphens.
 */
package com.welrerio.panguso.mobilemusic;

import android.os.Bundle;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;

public class ClientInfoActivity extends AbstractMusicActivity {
    
    private TextView mVersionInfo = null;

    @Override
    protected void onSubCreate(Bundle savedInstanceState) {
        setContentView(R.layout.client_info);
        mVersionInfo = (TextView)findViewById(R.id.version_info);
        
        // With the values A, B and C, this reads "A-B-C".
        String versionInfo = InitServiceInfo.PLATFORM_VERSION+"-"+InitServiceInfo.OMS_VERSION+"-"+InitServiceInfo.CLIENT_VERSION;
        mVersionInfo.setText(versionInfo);
    }
}
