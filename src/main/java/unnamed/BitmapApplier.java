/*
 * Weather listener that, once the icon has loaded, reads the current icon bitmap through the
 * owner's context and shows it in the owner's icon view.
 */
package unnamed;

import android.graphics.Bitmap;

final class BitmapApplier extends WeatherListener {
    private WidgetTabController owner;

    BitmapApplier(WidgetTabController tabHandler) {

        owner = tabHandler;

    }

    @Override
    public final void onIconLoaded() {
        final Bitmap bitmap = WeatherInfo.loadCurrentIcon(owner.context);
        // A null bitmap leaves the view's previous image in place.
        if (bitmap != null)
            owner.iconView.setImageBitmap(bitmap);
    }
}
