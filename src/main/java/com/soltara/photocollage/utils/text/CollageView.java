package com.soltara.photocollage.utils.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over an edited picture.
 */
public class CollageView extends View {
    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
