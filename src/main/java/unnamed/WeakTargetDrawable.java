/*
 * Transparent color drawable that holds an ImageFetchCallback through a weak reference; getTarget
 * returns it, or null once it has been garbage collected.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

final class WeakTargetDrawable extends ColorDrawable {

    private final WeakReference ref;

    public WeakTargetDrawable(ImageFetchCallback imagefetchcallback) {
        super(0);
        ref = new WeakReference(imagefetchcallback);
    }

    public final ImageFetchCallback getTarget() {
        return (ImageFetchCallback) ref.get();
    }
}
