/*
 * Renders a horizontal Gallery as a cover flow. For each child, getChildStaticTransformation turns
 * the distance between the child's center and centerX into a y-axis angle, and applyTransform
 * builds the child's matrix from one shared Camera, adding a depth offset, an optional downward
 * arc and an optional fade. onSizeChanged must run before drawing so that centerX is set.
 */
package com.welrerio.panguso.book;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class CoverFlow extends Gallery {

	/**
	 * Shared by all children; applyTransform wraps each use in save and restore so one child's
	 * moves do not carry into the next.
	 */
	private Camera camera = new Camera();
	
	private int maxRotationAngle = 60; //最大的图片倾斜角度,数值越大效果越明显1~90
    private int maxZoom = -250; //缩放效果 负值越大效果越明显
    private int centerX;
    private boolean alphaMode = true;  //图片透明。
    private boolean circleMode = false;  //图片弧形滑动

    public CoverFlow(Context context) {
        super(context);
        // Only this constructor enables custom drawing order, so getChildDrawingOrder takes effect
        // only for galleries built in code.
        this.setStaticTransformationsEnabled(true);
        this.setChildrenDrawingOrderEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
    }

    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    private void applyTransform(ImageView child, Transformation childTransformation, int rotationAngle) {
        camera.save();   //保存状态
        final Matrix imageMatrix = childTransformation.getMatrix();
        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;
        final int rotation = Math.abs(rotationAngle);
        // Depth offset is maxZoom + 1.5 × |angle|, so 0° gives -250 and 60° gives -160.
        if ( rotation <=  maxRotationAngle) {
    		//小于 最大的倾斜角度就z坐标变化.
            float zoomAmount = (float) (maxZoom + rotation * 1.5);
            camera.translate(0.0f, 0.0f, zoomAmount);   // x,y,z轴移动.移动,被放大0.0f 保持原样,负的则缩小.
            if (circleMode) {  //如果启动了画弧效果,则y坐标向下。
            	// Below 40° the drop is a fixed 155; from 40° on it is 255 - 2.5 × angle, which
            	// also gives 155 at 40° and 105 at 60°, so the arc has no jump.
            	if ( rotation < 40)
            	camera.translate(0.0f, 155.0f, 0.0f);
            	else
                camera.translate(0.0f, 255.0f - rotation * 2.5f, 0.0f);
            }
            if (alphaMode) {  //透明
                int centerOfView = getCenterOfView(child);
                // Distance from the center is capped at 300, so alpha runs from 255 at the center
                // down to 255 - 300/1.5 = 55.
                int scaleGreat = Math.abs(centerOfView - centerX);
                if ( scaleGreat > 300) scaleGreat = 300;
                child.setAlpha((int) (255 - scaleGreat /1.5));
             
            }
            
        }
        camera.rotateY(rotationAngle);  //旋转y 轴.
        camera.getMatrix(imageMatrix);
        // Moving the pivot to the image center makes the image turn about its middle, not its
        // top-left corner; the size comes from the layout params, so these must hold pixel sizes.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
        camera.restore(); //恢复状态
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) { //选中的排在最后画.所以倾斜的图片会有部分重叠。
        // Maps draw step i to a child index so the middle child is drawn last: with 5 children
        // center is 2, and steps 0..4 draw children 0, 1, 4, 3, 2.
        int center = (childCount - 1) / 2;
        if (i >= center) i = center + (childCount - i - 1);
        return i;
    }

    @Override
    protected boolean getChildStaticTransformation(View child,Transformation t) { // 不断调动该方法来获取view 的中间值.才做后续的动画显示，.
        final int childLeft = getCenterOfView(child);
        final int width = child.getWidth();
        int rotationAngle = 0; // view 的倾斜角度.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        if (childLeft == centerX) {  //如果是中心图片.
        	applyTransform((ImageView) child, t, 0);
        } else { //计算左右图片需要倾斜的角度，
            // childLeft holds the child's center. For example, centerX 400, center 500 and width
            // 200 give -30; a center of 700 gives -90, which is clamped to -60.
            rotationAngle = (int) (((float) (centerX - childLeft) / width) * maxRotationAngle);
            if (Math.abs(rotationAngle) > maxRotationAngle) {
                rotationAngle = (rotationAngle < 0) ? -maxRotationAngle: maxRotationAngle;
            }
            applyTransform((ImageView) child, t, rotationAngle);
        }
        return true;
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		centerX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setAlphaMode(boolean isAlpha) {
		alphaMode = isAlpha;
	}

	public void setCircleMode(boolean isCircle) {
		circleMode = isCircle;
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}
}
