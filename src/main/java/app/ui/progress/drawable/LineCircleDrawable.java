/*
 * Variant of the dot spinner that draws eight rounded bars, each turned to point outward along its
 * own angle, on a smaller ring, reusing the parent's animators and scale and alpha arrays.
 */
package app.ui.progress.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class LineCircleDrawable extends DotCircleDrawable {
    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        float radius = getWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            // Width 100 gives radius 10 and a ring radius of 40 - 10 = 30.
            DotCircleDrawable.Point2 point = computePoint(getWidth(), getHeight(), (getWidth() / 2.5f) - radius, i * 0.7853981633974483d);
            canvas.translate(point.x, point.y);
            canvas.scale(this.scales[i], this.scales[i]);
            canvas.rotate(i * 45);
            paint.setAlpha(this.alphas[i]);
            // Width 100 gives a bar from (-10, -6.67) to (15, 6.67), longer on the outer side
            // after rotation.
            RectF oval = new RectF(-radius, (-radius) / 1.5f, radius * 1.5f, radius / 1.5f);
            canvas.drawRoundRect(oval, 5.0f, 5.0f, paint);
            canvas.restore();
        }
    }
}
