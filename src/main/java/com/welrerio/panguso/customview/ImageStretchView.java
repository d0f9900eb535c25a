/*
 * Lays out one StretchImageView per CategoryPic in a horizontal row and sizes them by layout
 * weight. setAdapter builds the children and a StretchDataCallback, which fetchCallback hands out.
 * Clicks change bOutSpread and spreadIndex, and setbOutSpread then posts a StretchLayoutRunnable
 * for this view; applyLayoutState sets the weights from those two fields. composeBitmap and
 * cacheFileName are per-picture helpers for drawing and caching.
 */
package com.welrerio.panguso.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrerio.panguso.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.CategoryPic;
import unnamed.DataFetcher;
import unnamed.NewsHomeBridge;
import unnamed.StretchDataCallback;
import unnamed.StretchImageView;
import unnamed.StretchLayoutRunnable;

/**
 * Picture header of the news list: the category pictures side by side, each with its title. A tap
 * spreads a picture out over most of the width; a tap on the spread picture opens its page.
 */
public class ImageStretchView extends LinearLayout {

    /**
     * A placeholder bitmap, decoded once in the constructor.
     */
    public Bitmap defaultBitmap;
    /**
     * setbOutSpread raises this flag; applyLayoutState sets it to the value it is given.
     */
    public boolean layoutPending = false;
    public int targetWidth;
    public int targetHeight;

    private StretchDataCallback callback;
    private ArrayList pics;
    private NewsHomeBridge bridge;
    private boolean bOutSpread = false;
    private int spreadIndex = 0;

    public ImageStretchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.imageplaceholder);
        // targetHeight is half the screen width, and each child is half of that high. A 720 pixel
        // screen gives 360, and the children are 180 high.
        targetWidth = AppUtils.getScreenWidth(context, false);
        targetHeight = targetWidth / 2;
    }

    public static String cacheFileName(ImageStretchView view, String url) {
        String path = view.getContext().getCacheDir().toString();
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        // Two URLs with the same hashCode map to the same file; toHexString prints a negative hash
        // as eight unsigned hex digits.
        return path + "new_home_content" + File.separator + "stretch_pic" + File.separator
                + Integer.toHexString(url.hashCode());
    }

    /**
     * Null until setAdapter has run.
     */
    public static StretchDataCallback fetchCallback(ImageStretchView view) {
        return view.callback;
    }

    /**
     * Gives every picture its share of the width: the spread one three parts, the others one, or
     * all alike when none is spread.
     */
    public static void applyLayoutState(ImageStretchView view, boolean pending) {
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(i);
            // Width 0 with a weight shares the row by weight. With four pictures the spread one
            // gets 3/6 of the width and each other one 1/6; with two pictures it gets 3/4.
            float weight = (view.bOutSpread && i == view.spreadIndex) ? 3.0f : 1.0f;
            child.setLayoutParams(new LinearLayout.LayoutParams(0, view.targetHeight / 2, weight));
        }
        view.layoutPending = pending;
    }

    public void setAdapter(DataFetcher fetcher, ArrayList pictures, NewsHomeBridge newsBridge) {
        removeAllViews();
        callback = new StretchDataCallback(this, fetcher);
        pics = pictures;
        bridge = newsBridge;
        // spreadIndex goes back to 0 but bOutSpread is kept, so if it was set, the first new
        // picture comes out spread.
        spreadIndex = 0;
        for (int i = 0; i < pics.size(); i++) {
            // pictures must hold CategoryPic objects; otherwise this cast throws.
            CategoryPic pic = (CategoryPic) pics.get(i);
            StretchImageView image = new StretchImageView(this, getContext(), pic.picUrl, pic.title);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each listener keeps its picture's position, which indexes pics again on click.
            image.setOnClickListener(new PictureClickListener(i));
            addView(image);
        }
        applyLayoutState(this, false);
    }

    public void setbOutSpread(boolean spread) {
        bOutSpread = spread;
        layoutPending = true;
        post(new StretchLayoutRunnable(this));
    }

    /**
     * The picture with its title on a dark band along the bottom.
     */
    public Bitmap composeBitmap(Bitmap bitmap, String label) {
        // A mutable ARGB_8888 copy, so the caller's bitmap stays unchanged; a null or empty label
        // returns the bare copy.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (label != null && label.length() > 0) {
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The band is a fifth of the height and the text is 60% of the band. A height of 200
            // gives a 40 pixel band, 24 pixel text and a baseline at about 186.7.
            float band = result.getHeight() / 5.0f;
            // Half-transparent black, alpha 0x80.
            paint.setColor(0x80000000);
            canvas.drawRect(0, result.getHeight() - band, result.getWidth(), result.getHeight(), paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(band * 0.6f);
            canvas.drawText(label, band / 3, result.getHeight() - band / 3, paint);
        }
        return result;
    }

    private class PictureClickListener implements View.OnClickListener {
        private final int index;

        PictureClickListener(int index) {
            this.index = index;
        }

        public void onClick(View v) {
            // A tap on the spread picture opens its link only if a bridge exists and url is
            // non-empty. A tap on any other picture, or any tap while none is spread, spreads that
            // picture.
            if (bOutSpread && index == spreadIndex) {
                CategoryPic pic = (CategoryPic) pics.get(index);
                if (bridge != null && pic.url != null && pic.url.length() > 0) {
                    bridge.showNewsText(pic.url);
                }
            } else {
                spreadIndex = index;
                setbOutSpread(true);
            }
        }
    }
}
