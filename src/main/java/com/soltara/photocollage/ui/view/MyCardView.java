/*
 * A FrameLayout that sizes itself to mCollageViewRatio (width over height) from the width it is
 * offered. At ratio 1 it is square. Otherwise the width (ratio above 1) or the height (below 1) is
 * reduced by SIZE_OFFSET before the other side is derived, and both sides are then grown by
 * SIZE_OFFSET. setCollageViewRatio only stores the value, so it takes effect at the next measure
 * pass.
 */
package com.soltara.photocollage.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.files.Logger;

public class MyCardView extends FrameLayout {
    public static final String TAG = MyCardView.class.getSimpleName();
    public float mCollageViewRatio = 1.0f;
    public static final int SIZE_OFFSET = 22;

    public MyCardView(Context context) {
        super(context);
    }

    public MyCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int suggestedMinimumWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        // The state argument 1 has no bits in MEASURED_STATE_MASK, so width is a plain pixel size.
        int width = FrameLayout.resolveSizeAndState(suggestedMinimumWidth, widthMeasureSpec, 1);
        int height;
        if (this.mCollageViewRatio == 1.0f) {
            height = (int) (width / this.mCollageViewRatio);
        } else if (this.mCollageViewRatio > 1.0f) {
            width -= SIZE_OFFSET;
            // Example: width 1080 and ratio 1.5 give 1058, then a height of floor(705.33) = 705,
            // which becomes 1080 × 727 after padding.
            height = (int) Math.floor(width / this.mCollageViewRatio);
        } else {
            // Height starts from the offered width. For example, 1080 and ratio 0.75 give a height
            // of 1058 and a width of floor(793.5) = 793, which becomes 815 × 1080 after padding.
            height = FrameLayout.resolveSizeAndState(suggestedMinimumWidth, widthMeasureSpec, 1) - SIZE_OFFSET;
            Logger.log(TAG, "resolveSizeAndState w==" + height * this.mCollageViewRatio + "_h=" + height
                    + "_mCollageViewRatio=" + this.mCollageViewRatio);
            width = (int) Math.floor(height * this.mCollageViewRatio);
        }
        // Adding the offset back returns the base side to its offered size and lets the derived
        // side gain SIZE_OFFSET.
        if (this.mCollageViewRatio != 1.0f) {
            width += SIZE_OFFSET;
            height += SIZE_OFFSET;
        }
        Logger.log(TAG, "resolveSizeAndState w=" + width + "_h=" + height + "_mCollageViewRatio=" + this.mCollageViewRatio);
        setMeasuredDimension(width, height);
    }

    public void setCollageViewRatio(float ratio) {
        this.mCollageViewRatio = ratio;
    }
}
