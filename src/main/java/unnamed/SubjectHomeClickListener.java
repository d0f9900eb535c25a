/*
 * Toggles the subscription of the subject shown in the subject home view when clicked, passing the
 * clicked view along with the subject. Nothing happens when no subject is loaded. The subject's
 * subscribed field must not be null, because equals is called on it.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

public final class SubjectHomeClickListener implements View.OnClickListener {
    
    private MainContentViewSubjectHome home;
    
    public SubjectHomeClickListener(MainContentViewSubjectHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        if (home.subject != null) {
            // A subscribed subject ("1") is unsubscribed on click, and any other is subscribed.
            if (home.subject.subscribed.equals("1")) {
                MainContentViewSubjectHome.unsubscribe(home, v, home.subject);
            } else {
                MainContentViewSubjectHome.subscribe(home, v, home.subject);
            }
        }        
    }

}
