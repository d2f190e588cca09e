/*
 * Keeps ViewPager's normal paging and changes only the decision on whether to take over a touch.
 */
package com.soltara.photocollage.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for zoomable pages: a pinch on a page can make the pager's own gesture tracking
 * throw, which is caught here so the page keeps the gesture.
 */
public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A caught IllegalArgumentException answers false, so the pager does not take the touch
        // stream and the page keeps receiving it. Other exceptions still propagate.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
