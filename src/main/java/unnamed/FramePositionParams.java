/*
 * Frame-layout params that pass the requested width and height to the parent, add public x/y
 * fields and give a toString for logging.
 */
package unnamed;

import android.widget.FrameLayout;

public final class FramePositionParams extends FrameLayout.LayoutParams {

    /**
     * posX and posY start at 0 and are set by callers after construction.
     */
    public int posX;
    public int posY;

    public FramePositionParams(int width, int height) {
        super(width, height);
    }

    public final String toString() {
        return (new StringBuilder()).append("x:").append(posX)
                .append(" y:").append(0).append(" width:").append(
                        width).append(" height:").append(height)
                .toString();
    }
}
