/*
 * A bitmap sticker whose opacity lives in its own paint. TextItem.draw passes getPaint to
 * drawBitmap, so setAlpha changes how the sticker is drawn without touching the bitmap.
 */
package app.photo.core.utils.item;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.soltara.photocollage.utils.text.CollageView;

/**
 * A sticker over the picture, with its opacity (0 to 255).
 */
public class ImageItem extends TextItem {
    private Bitmap bitmap;
    /**
     * Bitmap filtering smooths the picture when the item's matrix scales or rotates it;
     * antialiasing softens its edges.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageItem(CollageView collageView) {
        super(collageView);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public ItemType getType() {
        return ItemType.IMAGE;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public int getAlpha() {
        return paint.getAlpha();
    }
}
