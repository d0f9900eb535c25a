/*
 * Touch-enabled image view from the shared base class with one extra operation, panAndCenter,
 * which pans by (dx, dy) and then re-centers the image.
 */
package com.welrerio.panguso.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welrerio.panguso.customview.ImageViewTouchBase;

public class ImageViewTouch2 extends ImageViewTouchBase {

	   public ImageViewTouch2(Context context, AttributeSet attrs) {
	          super(context, attrs);
	   }

	   public final void panAndCenter(float dx, float dy) {
	       super.panBy(dx, dy);
	       centerImage(true, true, false);
	   }

}
