package com.soltara.photocollage.ui.view.eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The brush cursor over a picture being painted: a circle of radius where the stroke lands,
 * offset pixels above the finger at (centerX, centerY), and a dot at the finger.
 */
public class BrushView extends View {
    public float offset;
    public float centerX;
    public float centerY;
    public float radius;
    public int mode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3f);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY - offset, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(centerX, centerY, 8f, paint);
    }
}
