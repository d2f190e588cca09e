package collage.engine.core.sticker.text;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import collage.engine.core.sticker.Sticker;

import com.lib.collageview.CollageView;

/**
 * A text sticker. Its bitmap is the shape of the text (an alpha mask, with the border width of
 * room around it), drawn in its colour or its texture; the zoom level is the text size (three
 * pixels a step).
 */
public class TextSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int color = Color.WHITE;
    private int borderWidth;
    private int zoomLevel = 20;
    private int styleId;
    private Bitmap texture;
    private Bitmap mask;

    public TextSticker(CollageView collageView) {
        super(collageView);
        render();
    }

    @Override
    public Bitmap getBitmap() {
        return mask;
    }

    @Override
    protected Paint getPaint() {
        return paint;
    }

    /** Draws the text anew, keeping the sticker's middle where it was. */
    private void render() {
        float[] centre = null;
        if (mask != null) {
            centre = new float[]{mask.getWidth() / 2f, mask.getHeight() / 2f};
            matrix.mapPoints(centre);
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(paint.getTypeface());
        textPaint.setTextSize(zoomLevel * 3f);
        String shown = text.isEmpty() ? " " : text;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(textPaint.measureText(shown)) + 2 * borderWidth);
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * borderWidth);
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        new Canvas(mask).drawText(shown, borderWidth, borderWidth - metrics.ascent, textPaint);
        if (centre != null) {
            float[] now = {width / 2f, height / 2f};
            matrix.mapPoints(now);
            matrix.postTranslate(centre[0] - now[0], centre[1] - now[1]);
        }
        collageView.invalidate();
    }

    public void setText(String text) {
        this.text = text;
        render();
    }

    public String getText() {
        return text;
    }

    /** The text's colour. */
    public void setAlphaValue(int color) {
        this.color = color;
        paint.setShader(null);
        paint.setColor(color);
        collageView.invalidate();
    }

    public int getTextColor() {
        return color;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        render();
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        render();
    }

    public int getTextSize() {
        return zoomLevel;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        render();
    }

    public void setTextureBitmap(Bitmap texture) {
        this.texture = texture;
    }

    /** Fills the text with the texture instead of its colour. */
    public void applyTexture() {
        if (texture != null) paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        collageView.invalidate();
    }

    public void placeInCenter() {
        place(1f);
    }
}
