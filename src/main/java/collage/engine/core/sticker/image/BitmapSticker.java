/*
 * Holds a bitmap sticker. Setting a non-null bitmap places it at full size in the middle of the
 * collage, and fitToView places it again, scaled down.
 */
package collage.engine.core.sticker.image;

import android.graphics.Bitmap;

import collage.engine.core.sticker.Sticker;

import com.lib.collageview.CollageView;

/** A picture sticker, put in the middle of the collage at its own size. */
public class BitmapSticker extends Sticker {
    private Bitmap bitmap;

    public BitmapSticker(CollageView collageView) {
        super(collageView);
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) place(1f);
    }

    /** Shrinks it to at most half of the collage each way. */
    public void fitToView() {
        if (bitmap == null) return;
        // Never enlarges: a 1200x400 bitmap in a 1000x800 view gets min(1, 500/1200, 400/400),
        // about 0.42.
        place(Math.min(1f, Math.min(collageView.getWidth() / 2f / bitmap.getWidth(), collageView.getHeight() / 2f / bitmap.getHeight())));
    }
}
