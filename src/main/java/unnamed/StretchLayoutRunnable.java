/*
 * Runnable that clears the view's layoutPending flag, applies the layout state and requests a new
 * layout.
 */
package unnamed;

import com.welrerio.panguso.customview.ImageStretchView;

public final class StretchLayoutRunnable implements Runnable {

    private ImageStretchView view;

    public StretchLayoutRunnable(ImageStretchView imagestretchview) {
        view = imagestretchview;
    }

    public final void run() {
        if (view.layoutPending) {
            view.layoutPending = false;
        }
        // After the check above, layoutPending is always false, so false is the value applied.
        ImageStretchView.applyLayoutState(view, view.layoutPending);
        view.requestLayout();
    }
}
