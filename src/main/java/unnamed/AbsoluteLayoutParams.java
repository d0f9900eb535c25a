/*
 * Layout params that carry an x/y position next to a wrap-content size, with a toString that
 * prints the position and size for logging.
 */
package unnamed;

import android.view.ViewGroup;

public final class AbsoluteLayoutParams extends ViewGroup.LayoutParams {

    /**
     * posX and posY start at 0 and nothing here writes them, so callers set them after
     * construction.
     */
    public int posX;
    public int posY;

    public AbsoluteLayoutParams(int paramInt1, int paramInt2) {
        // The requested size is ignored; the params always wrap content
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final String toString() {
        return (new StringBuilder()).append("x:").append(posX)
                .append(" y:").append(posY).append(" width:").append(
                        width).append(" height:").append(height)
                .toString();
    }
}
