/*
 * Spinner of eight dots placed evenly on a circle, each pulsing in size and opacity with its own
 * start delay so the pulse travels around the ring. createAnimators builds two looping animators
 * per dot and registers listeners that write into the scales and alphas arrays and redraw;
 * drawContent reads those arrays on every frame. The base class attaches the listeners and starts
 * the animators.
 */
package app.ui.progress.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class DotCircleDrawable extends SpinnerDrawable {
    public static final int START_ALPHA = 255;
    public static final float START_SCALE = 1.0f;
    public float[] scales = {START_SCALE, START_SCALE, START_SCALE, START_SCALE, START_SCALE, START_SCALE, START_SCALE, START_SCALE};
    public int[] alphas = {START_ALPHA, START_ALPHA, START_ALPHA, START_ALPHA, START_ALPHA, START_ALPHA, START_ALPHA, START_ALPHA};

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        // Dot i starts delays[i] ms later; only the first eight values are read.
        int[] delays = {0, 120, 240, 360, 480, 600, 720, 780, 840};
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            final int index = i;
            // Each cycle lasts 1000 ms: size shrinks from 1.0 to 0.4 and back.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(START_SCALE, 0.4f, START_SCALE);
            scaleAnim.setDuration(1000L);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            putAnimatorListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    DotCircleDrawable.this.scales[index] = (float) animation.getAnimatedValue();
                    DotCircleDrawable.this.redraw();
                }
            });
            // Opacity goes from 255 down to 77 and back over the same cycle as the scale.
            ValueAnimator opacityAnim = ValueAnimator.ofInt(START_ALPHA, 77, START_ALPHA);
            opacityAnim.setDuration(1000L);
            opacityAnim.setRepeatCount(-1);
            opacityAnim.setStartDelay(delays[i]);
            putAnimatorListener(opacityAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    DotCircleDrawable.this.alphas[index] = (int) animation.getAnimatedValue();
                    DotCircleDrawable.this.redraw();
                }
            });
            animators.add(scaleAnim);
            animators.add(opacityAnim);
        }
        return animators;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        // Integer division: a width of 105 gives a radius of 10, the same as 100.
        float radius = getWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            // Eight dots spaced by PI / 4 around the circle
            Point2 point = computePoint(getWidth(), getHeight(), (getWidth() / 2) - radius, i * 0.7853981633974483d);
            canvas.translate(point.x, point.y);
            canvas.scale(this.scales[i], this.scales[i]);
            paint.setAlpha(this.alphas[i]);
            canvas.drawCircle(0.0f, 0.0f, radius, paint);
            canvas.restore();
        }
    }

    /**
     * Angle is in radians; the centre uses integer halves of w and h.
     */
    public Point2 computePoint(int w, int h, float r, double degree) {
        return new Point2((float) ((Math.cos(degree) * r) + (w / 2)), (float) ((Math.sin(degree) * r) + (h / 2)));
    }

    public final class Point2 {
        public float x;
        public float y;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
