package app.photo.core.utils.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.soltara.photocollage.utils.text.CollageView;

/**
 * A text over the picture. Its bitmap is the shape of the text (an alpha mask with spacing
 * pixels of room around it), which is drawn in the text paint's colour or texture; text alpha is
 * how transparent the text is, 0 (opaque) to 100 percent.
 */
public class StyledTextItem extends TextItem {
    public static final float DEFAULT_TEXT_SIZE = 60f;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int textSpacing;
    private int textAlpha;
    private int textColor = Color.WHITE;
    private Bitmap bitmap;

    public StyledTextItem(CollageView collageView) {
        super(collageView);
        textPaint.setTextSize(DEFAULT_TEXT_SIZE);
        render();
    }

    /** Draws the text anew, keeping the item's centre where it was. */
    private void render() {
        float[] center = null;
        if (bitmap != null) {
            center = new float[]{bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            matrix.mapPoints(center);
        }
        Rect bounds = new Rect();
        String shown = text.isEmpty() ? " " : text;
        textPaint.getTextBounds(shown, 0, shown.length(), bounds);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(textPaint.measureText(shown)) + 2 * textSpacing);
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * textSpacing);
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Paint maskPaint = new Paint(textPaint);
        maskPaint.setShader(null);
        maskPaint.setColor(Color.BLACK);
        new Canvas(mask).drawText(shown, textSpacing, textSpacing - metrics.ascent, maskPaint);
        bitmap = mask;
        if (center != null) {
            float[] now = {width / 2f, height / 2f};
            matrix.mapPoints(now);
            matrix.postTranslate(center[0] - now[0], center[1] - now[1]);
        }
    }

    public void setText(String text) {
        this.text = text;
        render();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
        applyAlpha();
    }

    public void setTextSpacing(int spacing) {
        textSpacing = spacing;
        render();
    }

    public int getTextSpacing() {
        return textSpacing;
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
        applyAlpha();
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    private void applyAlpha() {
        textPaint.setColor(textColor);
        textPaint.setAlpha(Color.alpha(textColor) * (100 - textAlpha) / 100);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        render();
    }

    /** A texture to fill the text with, or null for its colour. */
    public void setShader(Shader shader) {
        textPaint.setShader(shader);
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    @Override
    public Paint getPaint() {
        return textPaint;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public ItemType getType() {
        return ItemType.TEXT;
    }
}
