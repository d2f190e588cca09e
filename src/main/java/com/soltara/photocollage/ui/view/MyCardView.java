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
        // Children are measured here. The size set below replaces this measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int suggestedMinimumWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        int resolveSizeAndState = FrameLayout.resolveSizeAndState(suggestedMinimumWidth, widthMeasureSpec, 1);
        int floor;
        // A ratio of 1 gives a square as wide as the resolved width.
        if (this.mCollageViewRatio == 1.0f) {
            floor = (int) (((float) resolveSizeAndState) / this.mCollageViewRatio);
        } else if (this.mCollageViewRatio > 1.0f) {
            // The 22px offset is taken off before scaling and added back to both sides below.
            // Width 1000 at ratio 2 gives 978/2=489, so 1000x511.
            resolveSizeAndState -= SIZE_OFFSET;
            floor = (int) Math.floor((double) (((float) resolveSizeAndState) / this.mCollageViewRatio));
        } else {
            // For ratios under 1 the width becomes the height instead. Width 1000 at ratio 0.5
            // gives height 978 and width 489, so 511x1000.
            floor = FrameLayout.resolveSizeAndState(suggestedMinimumWidth, widthMeasureSpec, 1) - SIZE_OFFSET;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("resolveSizeAndState w==");
            stringBuilder.append(((float) floor) * this.mCollageViewRatio);
            stringBuilder.append("_h=");
            stringBuilder.append(floor);
            stringBuilder.append("_mCollageViewRatio=");
            stringBuilder.append(this.mCollageViewRatio);
            Logger.log(TAG, stringBuilder.toString());
            resolveSizeAndState = (int) Math.floor((double) (((float) floor) * this.mCollageViewRatio));
        }
        if (this.mCollageViewRatio != 1.0f) {
            resolveSizeAndState += SIZE_OFFSET;
            floor += SIZE_OFFSET;
        }
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("resolveSizeAndState w=");
        stringBuilder2.append(resolveSizeAndState);
        stringBuilder2.append("_h=");
        stringBuilder2.append(floor);
        stringBuilder2.append("_mCollageViewRatio=");
        stringBuilder2.append(this.mCollageViewRatio);
        Logger.log(TAG, stringBuilder2.toString());
        setMeasuredDimension(resolveSizeAndState, floor);
    }

    /**
     * Takes effect on the next measure pass only, since no layout is requested here.
     */
    public void setCollageViewRatio(float ratio) {
        this.mCollageViewRatio = ratio;
    }
}
