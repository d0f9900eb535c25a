/*
 * Draws an icon bitmap at the top-left and flows text to its right, then continues any remaining
 * text below it at full width. setContent does all the layout work: it splits the text into lines
 * with StaticLayout, records where the full-width lines begin, and computes contentHeight.
 * onMeasure reports that height, and onDraw paints only the icon and the stored lines; it does not
 * call the TextView's own drawing. A touch released inside the icon's bounds reports this view's
 * position to the listener.
 */
package com.welrerio.panguso.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.NewlineToSpaceTransformationMethod;
import unnamed.OnPageSelectedListener;

public class SubjectContentTextView extends TextView {
    /**
     * A single instance, created in the static initializer, is shared by every view of this class.
     */
    private static ReplacementTransformationMethod transformMethod;

    static {
        transformMethod = new NewlineToSpaceTransformationMethod();
    }

    private OnPageSelectedListener clickListener;
    private Bitmap iconBitmap;
    private TextPaint textPaint;
    private float textSize = 20F;
    private int textColor;
    private int textWidth;
    private int viewWidth;
    /**
     * Height requested from onMeasure: the larger of the icon height and the text block height, or
     * 0 before setContent.
     */
    private int contentHeight;
    private int lineHeight;
    private int textMargin;
    private int verticalSpacing;
    /**
     * Index of the first line drawn at full width below the icon; -1 when every line fits beside
     * the icon.
     */
    private int wrapLine;
    private int iconHeight;
    private int iconWidth;
    private ArrayList lines;
    private int position;

    public SubjectContentTextView(Context context) {
        super(context);
        textColor = 0x5A000000;
        textWidth = 0;
        viewWidth = 0;
        contentHeight = 0;
        lineHeight = 0;
        textMargin = 3;
        verticalSpacing = 3;
        wrapLine = -1;
        iconHeight = 70;
        iconWidth = 100;
        position = -1;
        textSize = 20F;
        // Replaces the value set above with opaque black (0xFF000000), while the attribute-set
        // constructor keeps 0x5A000000. Neither reaches the paint until setContent runs.
        textColor = -16777216;
        initPaint();
    }

    public SubjectContentTextView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        textColor = 0x5A000000;
        textWidth = 0;
        viewWidth = 0;
        contentHeight = 0;
        lineHeight = 0;
        textMargin = 3;
        verticalSpacing = 3;
        wrapLine = -1;
        iconHeight = 70;
        iconWidth = 100;
        position = -1;
        initPaint();
    }

    private void initPaint() {
        // This is the TextView's own paint, so size and color changes in setContent and
        // setSubjectTextSize apply to it too.
        textPaint = getPaint();
        setTransformationMethod(transformMethod);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            canvas.save();
            canvas.translate(0.0F, 0.0F);
            // The icon sits verticalSpacing pixels below the top edge.
            canvas.drawBitmap(iconBitmap, 0.0F, verticalSpacing, null);
            canvas.restore();
        }
        canvas.save();
        if (lines != null && lines.size() > 0) {
            int i = lines.size();
            // Lines beside the icon are shifted right; from wrapLine on they use the full width
            canvas.translate(iconWidth, lineHeight);
            int j = 0;
            int k = 0;
            while (j < i) {
                String s;
                // Shifts back left only once, so this line and every later one start at x 0; with
                // wrapLine -1 this never happens.
                if (wrapLine == j) {
                    canvas.translate(-iconWidth, 0.0F);
                }
                s = (String) lines.get(j);
                canvas.drawText(s, 0.0F, k, textPaint);
                k += lineHeight + verticalSpacing;
                j++;
            }
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the full size offered by the parent; only the height comes from the
        // laid-out content.
        int i = MeasureSpec.getSize(widthMeasureSpec);
        int j = contentHeight;
        int k = resolveSize(i, widthMeasureSpec);
        int l = resolveSize(j, heightMeasureSpec);
        setMeasuredDimension(k, l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // setContent overwrites this with its screenW argument, which is the width the lines were
        // actually wrapped to.
        viewWidth = getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int i = (int) event.getX();
        int j = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                // Only a release inside the top-left iconWidth by iconHeight box fires the
                // listener; the down event returns true so that the release is delivered.
                if (i > iconWidth || j > iconHeight) {
                    return false;
                }
                if (clickListener != null) {
                    clickListener.onPageSelected(position);
                }
                break;

            default:
                break;
        }
        return true;
    }

    public void setContent(Bitmap bitmap, int screenW, String text, int textcolor, float textsize, OnPageSelectedListener listener) {
        // A null or recycled bitmap leaves all earlier content and layout unchanged.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        clickListener = listener;
        iconBitmap = bitmap;
        iconHeight = bitmap.getHeight();
        iconWidth = bitmap.getWidth();
        textSize = textsize;
        textColor = textcolor;
        viewWidth = screenW;
        // Width beside the icon: a 720 screen and a 100-wide icon give 720-100-3=617.
        textWidth = (viewWidth - iconWidth) - textMargin;
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        int i = 0;
        lines = null;
        wrapLine = -1;
        if (!TextUtils.isEmpty(text)) {
            // First lay out the text in the space beside the icon
            StaticLayout staticlayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.2F, 0.0F, false);
            int j = staticlayout.getLineCount();
            lines = new ArrayList(10);
            // lineHeight comes from font metrics alone and ignores the 1.2 spacing multiplier
            // given to StaticLayout.
            float f = textPaint.descent() - textPaint.ascent();
            lineHeight = Math.round(f);
            // Example: icon 70, lineHeight 24 gives k=2 and remainder 22, so l=11 and spacing
            // becomes 11. The field keeps the larger value on later calls. An icon shorter than
            // one line gives k=0, so every line goes full width with wrapLine 0.
            int k = iconHeight / lineHeight;
            int l = iconHeight % lineHeight == 0 || k == 0 ? verticalSpacing : (iconHeight % lineHeight) / k;
            verticalSpacing = Math.max(verticalSpacing, l);
            int j1 = Math.min(k, j);
            for (int i1 = 0; i1 < j1; i1++) {
                String s0 = text.substring(staticlayout.getLineStart(i1), staticlayout.getLineEnd(i1));
                lines.add(s0);
            }

            // The rest of the text goes below the icon using the full width
            if (j1 < j) {
                wrapLine = j1;
                // The remainder starts at the first line that did not fit beside the icon and is
                // laid out again at the full view width.
                String s = text.substring(staticlayout.getLineStart(j1));
                StaticLayout staticlayout1 = new StaticLayout(s, textPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL, 1.2F, 0.0F, false);
                int k1 = staticlayout1.getLineCount();
                for (int l1 = 0; l1 < k1; l1++) {
                    String s1 = s.substring(staticlayout1.getLineStart(l1), staticlayout1.getLineEnd(l1));
                    lines.add(s1);
                }

            }
            int i2 = lines.size();
            int j2 = i2 * lineHeight;
            // Five lines at lineHeight 24 and spacing 11 give 5*(24+11)=175.
            i = j2 + i2 * verticalSpacing;
        }
        contentHeight = Math.max(iconHeight, i);
        requestLayout();
    }

    /**
     * Value passed to the listener when the icon is tapped.
     */
    public void setPostion(int thisposition) {
        position = thisposition;
    }

    /**
     * Lines and lineHeight are not recomputed here, and the next setContent replaces this size
     * with its own argument.
     */
    public void setSubjectTextSize(float size) {
        textSize = size;
        textPaint.setTextSize(size);
    }
}
