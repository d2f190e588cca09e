/*
 * Decodes an image file into a bitmap that is scaled to a computed size and rotated by its EXIF
 * orientation. Each public loader first stores the EXIF rotation in rotationDegrees. A sizing
 * helper then writes targetWidth and targetHeight from the file's bounds. decodeScaled then
 * subsamples during decode and applies the exact scale and rotation with a matrix. Because these
 * steps pass state through instance fields, successive calls on one loader overwrite each other's
 * values.
 */
package app.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

    public Context context;
    public int targetWidth;
    public int targetHeight;
    public float rotationDegrees;
    public Bitmap bitmap;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    private void computeInsideSize(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options outputOptions = new BitmapFactory.Options();
        // Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
        outputOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, outputOptions);

        float srcWidth   = outputOptions.outWidth;
        float srcHeight  = outputOptions.outHeight;
        float srcAspect  = srcWidth / srcHeight;
        float destAspect = (float) reqWidth / reqHeight;
        float widthScale = 1.0f;
        float heightScale = 1.0f;
        // Fits inside the requested box and keeps the aspect ratio: a relatively wider source
        // keeps the full width and shrinks the height. Example: 4000x3000 into 1000x1000 gives
        // srcAspect 1.33 > 1, heightScale 0.75, and a target of 1000x750; a 3000x4000 source gives
        // 750x1000.
        if (srcAspect > destAspect) {
            heightScale = destAspect / srcAspect;
        } else {
            widthScale = srcAspect / destAspect;
        }
        targetWidth  = (int) (widthScale  * reqWidth);
        targetHeight = (int) (heightScale * reqHeight);
    }

    private void computeCropSize(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options outputOptions = new BitmapFactory.Options();
        outputOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, outputOptions);
        float aspect = outputOptions.outWidth / (float) outputOptions.outHeight;
        boolean isPortrait = aspect < 1.0f;
        float dstWidth;
        float dstHeight;
        if (isPortrait) {
            dstWidth  = reqWidth;
            dstHeight = dstWidth / aspect;
            if (dstHeight > reqHeight) {
                float factor = dstHeight / reqHeight;
                dstHeight = reqHeight;
                dstWidth  = dstWidth / factor;
            }
        } else {
            dstHeight = reqHeight;
            dstWidth  = aspect * dstHeight;
            if (dstWidth > reqWidth) {
                float factor = dstWidth / reqWidth;
                dstWidth  = reqWidth;
                dstHeight = dstHeight / factor;
            }
        }
        targetWidth  = (int) dstWidth;
        targetHeight = (int) dstHeight;
    }

    private Bitmap decodeScaled(final String filePath, int dstWidth, int dstHeight) {
        try {
            BitmapFactory.Options outOri = new BitmapFactory.Options();
            outOri.inJustDecodeBounds = true;
            try (FileInputStream bounds = new FileInputStream(filePath)) {
                BitmapFactory.decodeStream(bounds, null, outOri);
            }

            int width      = outOri.outWidth;
            int height     = outOri.outHeight;
            int inSampleSize = 1;

            // Doubles the sample size while one more halving would still leave the width above
            // dstWidth; only the width is tested, and the height follows the same factor. Example:
            // a width of 4000 for a target of 1000 goes to 2000 with inSampleSize 2, then stops
            // because 1000 is not greater than 1000.
            while (width / 2 > dstWidth) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }

            // These ratios map the estimated subsampled size onto the exact target; in the
            // example, 1000/2000 = 0.5.
            float ratioWidth  = (float) dstWidth  / width;
            float ratioHeight = (float) dstHeight / height;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(filePath)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(ratioWidth, ratioHeight);
            // Rotation comes after the scale, so targetWidth and targetHeight are the sizes before
            // rotation; a 90 or 270 degree turn swaps them in the result.
            matrix.postRotate(rotationDegrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            Toast.makeText(context, "Image format not supported...please choose other image...", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    private void computeWidthFit(String filePath, int targetSize) {
        BitmapFactory.Options outputOptions = new BitmapFactory.Options();
        outputOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, outputOptions);

        float dstWidth  = 0f;
        float dstHeight = 0f;
        // The longer side becomes targetSize and the other side keeps the aspect ratio. Example:
        // 4000x3000 with 1000 gives 1000x750, and 3000x4000 gives 750x1000. A square source takes
        // the else branch and gives 1000x1000.
        boolean isLandscape = outputOptions.outWidth / (float) outputOptions.outHeight > 1.0f;
        if (isLandscape) {
            dstWidth  = targetSize;
            dstHeight = targetSize / (outputOptions.outWidth / (float) outputOptions.outHeight);
        } else {
            dstHeight = targetSize;
            dstWidth  = (outputOptions.outWidth / (float) outputOptions.outHeight) * targetSize;
        }
        targetWidth  = (int) dstWidth;
        targetHeight = (int) dstHeight;
    }
    public Bitmap loadByMaxSide(final String filePath, int maxSide) {
        // The rotation must be stored before decodeScaled runs, because that method reads the
        // field.
        rotationDegrees = readExifRotation(filePath);
        computeWidthFit(filePath, maxSide);
        return decodeScaled(filePath, targetWidth, targetHeight);
    }
    public Bitmap loadFit(final String filePath, int dstWidth, int dstHeight) {
        rotationDegrees = readExifRotation(filePath);
        // Unlike loadByMaxSide, the requested box limits the width and height separately.
        computeInsideSize(filePath, dstWidth, dstHeight);
        return decodeScaled(filePath, targetWidth, targetHeight);
    }

    private float readExifRotation(String filePath) {
        try {
            ExifInterface exifTags = new ExifInterface(filePath);
            int orientation = exifTags.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are mapped; mirrored orientations, a missing tag and
            // read errors all give 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
