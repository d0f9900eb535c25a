/*
 * When a page is selected, takes the subject at that position in home.subjects and opens its
 * picture popup. position must be a valid index into that list.
 */
package unnamed;

import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

public final class SubjectCategoryClickListener implements OnPageSelectedListener {
    
    private MainContentViewSubjectHome home;
    
    public SubjectCategoryClickListener(MainContentViewSubjectHome home) {
        this.home = home;
    }

    @Override
    public void onPageSelected(int position) {
        SubjectHomeContent content = (SubjectHomeContent) home.subjects.get(position);
        MainContentViewSubjectHome.showPicturePopup(home, content);
    }

}
