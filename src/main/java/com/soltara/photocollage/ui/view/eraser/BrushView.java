/*
 * Draws the tool cursor over a picture being edited. Its public fields are set by the host, which
 * then invalidates the view. The cursor is drawn offset pixels higher than the finger so the
 * finger does not hide it, while a red dot stays at the finger itself. The lasso path is stored
 * already shifted, and the circle and crosshair are shifted when they are drawn.
 */
package com.soltara.photocollage.ui.view.eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cursor over a picture being painted or erased, offset pixels above the finger at
 * (centerX, centerY), where the tool lands: mode 1 a brush circle of radius, 2 a target for a
 * tap, 3 the lasso being drawn; mode 0 shows nothing. A dot marks the finger.
 */
public class BrushView extends View {
    /**
     * Vertical gap in pixels between the finger and the point where the tool acts. The cursor
     * shapes sit that far above the finger.
     */
    public float offset;
    public float centerX;
    public float centerY;
    public float radius;
    public int mode;
    public final Path lassoPath = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3f);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void startLasso(float x, float y) {
        lassoPath.reset();
        // Shifted up by offset as it is stored, so onDraw draws the path without moving it again.
        lassoPath.moveTo(x, y - offset);
        invalidate();
    }

    public void moveLasso(float x, float y) {
        lassoPath.lineTo(x, y - offset);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 0) return;
        // Only the y coordinate is shifted; x stays at the finger.
        float x = centerX, y = centerY - offset;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // A radius of 0 or less draws no circle, but the finger dot is still drawn.
        if (mode == 1 && radius > 0) {
            canvas.drawCircle(x, y, radius, paint);
        } else if (mode == 2) {
            // Crosshair arms reach 20 pixels each side of the target point.
            canvas.drawLine(x - 20, y, x + 20, y, paint);
            canvas.drawLine(x, y - 20, x, y + 20, paint);
        } else if (mode == 3) {
            canvas.drawPath(lassoPath, paint);
        }
        // The same Paint is used for the outlines and the dot, so style and colour are set again
        // before each.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(centerX, centerY, 8f, paint);
    }
}
