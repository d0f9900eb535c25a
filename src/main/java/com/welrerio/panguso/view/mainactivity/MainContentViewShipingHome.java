/*
 * A frame view that only stores a text size; its protected constructor passes a null context to
 * the superclass.
 */
package com.welrerio.panguso.view.mainactivity;

import android.widget.FrameLayout;

public class MainContentViewShipingHome extends FrameLayout
{
    private int textSize;
    
    protected MainContentViewShipingHome()
    {
        super(null);
    }
    
    public void setTextSize(int textSize)
    {
        this.textSize = textSize;
    }
}
