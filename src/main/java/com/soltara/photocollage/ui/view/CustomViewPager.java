/*
 * A ViewPager whose swiping can be switched off. While pagingLocked is true, both touch hooks
 * report the event as unhandled without passing it to ViewPager, so no drag or page change can
 * start.
 */
package com.soltara.photocollage.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public Boolean pagingLocked = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setPagingLocked(Boolean locked) {
        this.pagingLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Because of short-circuiting, a locked pager never reaches ViewPager's interception
        // logic. The field must not be null here, since the check unboxes it.
        if (this.pagingLocked || !super.onInterceptTouchEvent(motionEvent)) {
            return false;
        }
        return true;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.pagingLocked || !super.onTouchEvent(motionEvent)) {
            return false;
        }
        return true;
    }
}
