/*
 * List screen that plays an entry animation each time its adapter is set: rows fade in and slide
 * down from one row height above, each starting 100 ms after the previous one. A failed "online"
 * request, given by the "state" and "ServiceName" extras, skips setting the adapter.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.ListActivity;
import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;

public class AnimationListActivity extends ListActivity {
    @Override
    public void setListAdapter(ListAdapter adapter) {
        Intent i = getIntent();
        // Both extras must be present; "fail" together with "online" returns before any animation
        // or adapter is set.
        if (i.getStringExtra("state") != null && i.getStringExtra("ServiceName") != null) {
            String state = i.getStringExtra("state");
            String serviceName = i.getStringExtra("ServiceName");
            if (state.equals("fail") && serviceName.equals("online"))
                return;
        }
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        set.addAnimation(animation);
        
        animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
            0.0f,Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 
            0.0f
        );
        animation.setDuration(200);
        set.addAnimation(animation);

        // A delay of 0.5 on the 200 ms animations staggers the rows by 100 ms.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        getListView().setLayoutAnimation(controller);
        super.setListAdapter(adapter);
    }
}
