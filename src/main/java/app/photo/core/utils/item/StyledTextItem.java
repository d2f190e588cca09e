/*
 * A text item whose bitmap is rebuilt by render whenever the text, spacing or typeface changes,
 * while colour, transparency and texture change only the paint it is drawn with. Each rebuild
 * hands the shared matrix, the old bitmap and the new mask to BitmapUtils.keepCentre.
 */
package app.photo.core.utils.item;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import collage.engine.core.utils.bitmap.BitmapUtils;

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
        // Renders once with empty text, so getBitmap returns a bitmap before any setter runs.
        render();
    }

    /** Draws the text anew, keeping the item's centre where it was. */
    private void render() {
        Bitmap mask = BitmapUtils.textMask(textPaint, text, textSpacing);
        // Must run before bitmap is reassigned, as it takes the previous bitmap; on the
        // constructor's call that is still null.
        BitmapUtils.keepCentre(matrix, bitmap, mask);
        bitmap = mask;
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
        // Opacity is the colour's own alpha scaled by the share that is not transparent, in
        // integer maths: white (255) at textAlpha 40 gives 255 × 60 / 100 = 153. setColor comes
        // first because it would overwrite this alpha.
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
