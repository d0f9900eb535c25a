/*
 * Shows an image centered in a screen-sized view, with a strip below it holding download and share
 * icons that respond to touch. setImage composes the image and both icons into one bitmap and
 * records where the icons land inside it. onDraw centers that bitmap, and onTouchEvent maps
 * touches back into its coordinates. A press on the download icon writes the image as a JPEG into
 * the app's files directory and shows a toast; a press on the share icon only logs. onDraw uses
 * combinedBitmap directly, so setImage needs to run before the first draw.
 */
package com.welrerio.panguso.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.welrerio.panguso.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.AppUtils;

public class SubjectIconView extends View {

    private Bitmap image;
    private String imageName;
    private Bitmap downloadIcon;
    private Bitmap shareIcon;
    private Bitmap combinedBitmap;
    private int viewWidth;
    private int viewHeight;
    private int iconWidth;
    private int iconHeight;
    private int horizontalPadding;
    private int verticalPadding;
    private int bitmapWidth;
    private int bitmapHeight;
    private Context context;
    /**
     * Icon offsets inside the combined bitmap, set by setImage; iconY is shared by both icons.
     */
    private int downloadX;
    private int shareX;
    private int iconY;
    private int backgroundColor;

    public SubjectIconView(Context context1) {
        super(context1);
        viewWidth = 0;
        viewHeight = 0;
        iconWidth = 0;
        iconHeight = 0;
        horizontalPadding = 20;
        verticalPadding = 10;
        bitmapWidth = 0;
        bitmapHeight = 0;
        downloadX = 0;
        shareX = 0;
        iconY = 0;
        backgroundColor = 0x5A000000;
        context = context1;
        initIcons();
    }

    public SubjectIconView(Context context1, AttributeSet attributeset) {
        super(context1, attributeset);
        viewWidth = 0;
        viewHeight = 0;
        iconWidth = 0;
        iconHeight = 0;
        horizontalPadding = 20;
        verticalPadding = 10;
        bitmapWidth = 0;
        bitmapHeight = 0;
        downloadX = 0;
        shareX = 0;
        iconY = 0;
        backgroundColor = 0x5A000000;
        context = context1;
        initIcons();
    }

    private void initIcons() {
        Resources resources = context.getResources();
        downloadIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_download);
        shareIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_share);
        // The view asks for the full screen size in onMeasure and centers its content within that
        // size.
        viewWidth = AppUtils.getScreenWidth(context, false);
        viewHeight = AppUtils.getScreenHeight(context, false);
        // Both icon hit boxes use the download icon's size.
        iconWidth = downloadIcon.getWidth();
        iconHeight = downloadIcon.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centered: a 720x1280 screen and a 600x468 bitmap give a top-left corner of (60,406).
        canvas.drawBitmap(combinedBitmap, viewWidth / 2 - (bitmapWidth / 2), viewHeight / 2 - (bitmapHeight / 2), null);
    }

    @Override
    protected void onMeasure(int i, int j) {
        int k = resolveSize(viewWidth, i);
        int l = resolveSize(viewHeight, j);
        setMeasuredDimension(k, l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        int i = (int) motionevent.getX();
        int j = (int) motionevent.getY();
        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The combined bitmap is centered; the icons lie below the image
                int k = viewWidth / 2 - (bitmapWidth / 2);
                int l = viewHeight / 2 - (bitmapHeight / 2);
                int i1 = k + downloadX;
                int j1 = l + iconY;
                int k1 = k + shareX;
                int l1 = -1;
                // The comparisons are strict, so the icon's edge pixels do not count as hits.
                if (i > i1 && i < iconWidth + i1 && j > j1 && j < iconHeight + j1) {
                    l1 = 1;
                }
                // The share icon is checked second, so it takes any touch that also hits the
                // download box.
                if (i > k1 && i < k1 + iconWidth && j > j1 && j < iconHeight + j1) {
                    l1 = 2;
                }
                switch (l1) {
                    case 2:
                        Log.d("", "SHARE_ICON_FLAG");
                        break;

                    case 1:
                        Log.d("", "DOWNLOAD_ICON_FLAG");
                        String s = imageName;
                        if (image != null && !image.isRecycled()) {
                            // The file name is the lowercase hex of imageName's hashCode plus
                            // ".jpg", so saving the same name again replaces the earlier file.
                            String s1 = (new StringBuilder(String.valueOf(Integer.toHexString(s.hashCode())
                                    .toLowerCase()))).append(".jpg").toString();
                            File file = new File(context.getFilesDir(), s1);
                            OutputStream outputstream = null;
                            try {
                                outputstream = new FileOutputStream(file);
                                // JPEG at quality 90; a failure while opening or writing shows the
                                // failure toast instead of the success toast.
                                image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, outputstream);
                                Toast.makeText(context, context.getResources().getString(R.string.image_save_success), 2000)
                                        .show();
                            } catch (Exception exception) {
                                Toast.makeText(context, context.getResources().getString(R.string.image_save_fail), 2000)
                                        .show();
                            } finally {
                                // The stream is closed on both the success and the failure paths.
                                if (outputstream != null) {
                                    try {
                                        outputstream.close();
                                        outputstream = null;
                                    } catch (IOException ioexception) {
                                        ioexception.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;
                }
                break;

            default:
                break;
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }

    public void setImage(Bitmap bitmap, String s) {
        image = bitmap;
        imageName = s;
        int i = bitmap.getWidth();
        int j = bitmap.getHeight();
        // The combined bitmap is as wide as the image and taller by the icon row plus padding
        // above and below. A 600x400 image with 48-pixel icons gives 600x468.
        Bitmap bitmap1 = Bitmap.createBitmap(i, j + iconHeight + (2 * verticalPadding), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas;
        (canvas = new Canvas(bitmap1)).drawColor(backgroundColor);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        // Both icons are right-aligned. For width 600 and icon 48: downloadX=600-40-96=464,
        // shareX=464+20+48=532, so the share icon ends 20 pixels from the right edge. iconY=410.
        downloadX = i - (2 * horizontalPadding) - (2 * iconWidth);
        iconY = verticalPadding + j;
        shareX = downloadX + horizontalPadding + iconWidth;
        canvas.drawBitmap(downloadIcon, downloadX, iconY, null);
        canvas.drawBitmap(shareIcon, shareX, iconY, null);
        combinedBitmap = bitmap1;
        // These sizes are cached for centering in onDraw and onTouchEvent.
        bitmapWidth = combinedBitmap.getWidth();
        bitmapHeight = combinedBitmap.getHeight();
        requestLayout();
    }

}
