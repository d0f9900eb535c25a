/*
 * A frame view that stores a text size and overrides setVisibility only to forward to the
 * superclass; its protected constructor passes a null context.
 */
package com.welrerio.panguso.view.mainactivity;

import android.widget.FrameLayout;

public class MainContentViewShipingSearchResult extends FrameLayout
{
    private int textSize;
    
    protected MainContentViewShipingSearchResult()
    {
        super(null);
    }
    
    public void setTextSize(int textSize)
    {
        this.textSize = textSize;
    }
    
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }
}
