/*
 * A single helper that opens an asset by path and decodes it into a bitmap.
 */
package app.photo.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures shipped in the assets folder.
 */
public class BitmapAssets {
    /**
     * Returns the picture at assets/assetPath, or null when it is missing or not a picture.
     */
    public static Bitmap load(Resources resources, String assetPath) {
        // try-with-resources closes the asset stream whether decoding succeeds or not; a missing
        // file lands in the IOException branch.
        try (InputStream in = resources.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
