/*
 * Callback interface with one method that takes the index of the guide page that settled.
 */
package unnamed;

/**
 * Told by MyScrollLayout which guide page is shown after a swipe settles.
 */
public interface OnGuidePageListener {
    void onGuidePageSelected(int viewIndex);
}
