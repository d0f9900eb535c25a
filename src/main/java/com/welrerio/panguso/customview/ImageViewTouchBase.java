/*
 * Lets subclasses zoom and pan the bitmap by editing baseMatrix, which setImageBitmap captures
 * from getImageMatrix together with the bitmap. zoom and zoomOut scale about the view center, and
 * centerImage maps the bitmap's corners to center it or close gaps. setImageBitmap must run before
 * panBy, and the other methods return early until it has.
 */
package com.welrerio.panguso.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public abstract class ImageViewTouchBase extends ImageView {

	public Matrix  baseMatrix ;
	public Bitmap sourceBitmap;
	
	private final float[] matrixValues = new float[9];
	
	public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER);
    }
    
    private float getMatrixScale(Matrix matrix) {
    	matrix.getValues(matrixValues);
        // The x scale stands for the zoom, as all scaling here is applied equally on both axes.
        return matrixValues[Matrix.MSCALE_X];
    }
	
    /**
     * Gets the current scale value. 
     * @return float value.
     */
    public final float getScale() {
    	if (baseMatrix == null)
    	{
    		return 0.0f;
    	}
    	else
    	{
    		return getMatrixScale(baseMatrix);
    	}
    }
    
    /**
     * Zooms increase the imageViewTouchBase by a multiplicative amount. 
     */
    public final void zoom( float zoomLevel) {
    	// The cap is checked before scaling, so one step can pass 3: 2.5 × 1.5 gives 3.75.
    	if (getScale() >= 3.0f)	{
    		return;
    	}else if (sourceBitmap == null){
    		return;
    	}else
    	{
    		float centerX = this.getWidth();
    		float centerY = this.getHeight();
    		baseMatrix.postScale(zoomLevel, zoomLevel, centerX/2, centerY/2);
    		
    		setImageMatrix(getImageMatrix());
    	}
    }
    
    /**
     * Pass a change in a matrix.
     */
    public final void panBy(float dx, float dy) {
    	
    	
    	baseMatrix.postTranslate(dx, dy);
    	invalidate();
    }
    
    /**
     * Center the image
     */
    
    protected final void centerImage(boolean vertical, boolean horizontal, boolean animated) {
    	if (sourceBitmap == null) {
    		return ;
    	}else {
    		
    		float[] top = new float[]{0, 0};
    		float[] bottom = new float[]{sourceBitmap.getWidth(), sourceBitmap.getHeight()};
    		
    		// Mapping the corners through baseMatrix gives the bitmap's on-screen bounds.
    		baseMatrix.mapPoints(top);
    		baseMatrix.mapPoints(bottom);
    		
    		float h = bottom[1] - top[1];
    		float w = bottom[0] - top[0];
    		
    		float deltaX = 0;
    		float deltaY = 0;
    		
    		
    		// vertical
    		int viewHeight = getHeight();
    		// A shorter image is centered: height 300, view 800 and top 100 move it by 400/2 - 100
    		// = 150. A taller one moves only to close a gap at its top or bottom.
    		if (h < viewHeight)	{
    			deltaY = (viewHeight - h)/ 2f - top[1];
    		}else {
    			if (top[1] > 0) {
    				deltaY = -top[1];
    			} else if (bottom[1] < viewHeight) {
    				deltaY = getHeight() - bottom[1];
    			}
    		}
    		
    		// horizontal
    		int viewWidth = getWidth();
    		if (w < viewWidth) {
    			deltaX = (viewWidth - w)/2f - top[0];
    		}else {
    			if (top[0] > 0){
    				deltaX = -top[0];
    			} else if (bottom[0] < viewWidth){
    				deltaX = viewWidth - bottom[0];
    			}
    		}
    		panBy(deltaX, deltaY);
    		setImageMatrix(getImageMatrix());
    	}
    }
    
    /**
     * Zooms out.
     */
    public final void zoomOut(float f) {
    	if (sourceBitmap == null) {
    		return ;
    	}else {
    		float centerX = this.getWidth();
    		float centerY = this.getHeight();
    		
    		Matrix tempMatrix = new Matrix(baseMatrix);
    		
    		// The fixed 0.8 trial, not f, decides the reset: scale 1.2 would become 0.96, so the
    		// matrix becomes identity and any pan is lost; scale 2 with f 1.25 becomes 1.6.
    		tempMatrix.postScale(0.8f,  0.8f, centerX/2, centerY/2);
    		Log.e("XXX", "tempScale: "+getMatrixScale(tempMatrix));
    		
    		if (getMatrixScale(tempMatrix)<1) {
    			baseMatrix.setScale(1.0f, 1.0f, centerX/2, centerY/2);
    		}else {
    			baseMatrix.postScale(1/f, 1/f, centerX/2, centerY/2);
    		}
    		setImageMatrix(getImageMatrix());
    		this.centerImage(true, true, false);
    	}
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap){
    	
    	super.setImageBitmap(bitmap);
    	// Bitmap and matrix are captured after the superclass has taken the new bitmap.
    	sourceBitmap = bitmap;
    	baseMatrix = getImageMatrix();
    }
}
