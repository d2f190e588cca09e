/*
 * Rebuilds its alpha-mask bitmap whenever the text, border width, text size or typeface changes,
 * keeping the sticker's centre in place. Colour and texture only change the paint, because the
 * base class draws the mask with this paint, and an alpha-only bitmap takes its colour or shader
 * from the paint.
 */
package collage.engine.core.sticker.text;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import collage.engine.core.sticker.Sticker;
import collage.engine.core.utils.bitmap.BitmapUtils;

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
    /**
     * The text size is zoomLevel times 3, so the default of 20 gives 60 pixels.
     */
    private int zoomLevel = 20;
    private int styleId;
    private Bitmap texture;
    private Bitmap mask;

    public TextSticker(CollageView collageView) {
        super(collageView);
        paint.setTextSize(zoomLevel * 3f);
        // The first mask has no earlier one, so the matrix stays the identity and the sticker sits
        // at the view's top left until placeInCenter.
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
        Bitmap next = BitmapUtils.textMask(paint, text, borderWidth);
        // Must run before mask is replaced, since it needs the old size.
        BitmapUtils.keepCentre(matrix, mask, next);
        mask = next;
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
        // Clearing the shader lets the colour replace any texture.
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
        paint.setTextSize(zoomLevel * 3f);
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
        // Needs setTextureBitmap first; with no texture, the paint is left as it was.
        if (texture != null) paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        collageView.invalidate();
    }

    public void placeInCenter() {
        place(1f);
    }
}
