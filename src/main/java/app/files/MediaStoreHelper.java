/*
 * Keeps the device media database in step with files the app writes or removes. The insert methods
 * register an image or video by its absolute path, taking the title, size and time from the file.
 * The delete methods remove rows whose data column equals the path, and the scan method asks the
 * system to index a file that exists. Image deletion also removes the path from the app's own item
 * store before it touches the media database.
 */
package app.files;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.pip.db.ItemDao;

import java.io.File;

public class MediaStoreHelper {


    public static Uri imageContentUri(){
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public static Uri videoContentUri(){
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * A null context returns at once, before either store is touched.
     */
    public static void deleteImage(Context context, String imagePath) {
        if (context == null) {
            return;
        }
        // The item store is opened and closed within this call, and its entry for the path is
        // removed before the media row.
        ItemDao itemDao = new ItemDao(context);
        itemDao.open();
        itemDao.deleteItem(imagePath);
        itemDao.close();
        ContentResolver contentResolver = context.getContentResolver();
        // Matches the exact stored path in the data column; a path with no row deletes nothing.
        contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{imagePath});
    }

    public static void deleteVideo(Context context, String videoPath) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{videoPath});
    }

    public static void scanMediaFile(Context context, String filePath) {
        File f = new File(filePath);
        // A path that does not exist on disk is ignored, and no request is sent.
        if (f.exists()) {
            // Above API 18 the single file goes both to the scanner service and out as a scan
            // broadcast. Older releases instead announce the whole external storage as mounted,
            // which rescans all of it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                MediaScannerConnection.scanFile(context,
                        new String[]{f.toString()}, null, NoOpScanListener.INSTANCE);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }
    }

    public static void onFileScanned(String path, Uri uri) {
    }

    public static Uri insertImage(Context context, String imagePath) {
        Uri uri = imageContentUri();
        File file = new File(imagePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // File.length gives 0 for a missing file, so the row is still written, with size 0.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        // The date column holds seconds, so the milliseconds are divided by 1000; 1 234 567 ms
        // becomes 1 234.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DESCRIPTION, "0xPhotoPipCollage");
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
        Uri insertUri = null;
        try {
            // A SecurityException from the provider is printed and leaves the result null, so
            // callers get null both here and when insert itself returns null.
            insertUri = context.getContentResolver().insert(uri, values);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return insertUri;
    }

    /**
     * Same as insertImage but for the video table, and with no description.
     */
    public static Uri insertVideo(Context context, String videoPath) {
        Uri uri = videoContentUri();
        File file = new File(videoPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/*");
        values.put(MediaStore.Video.VideoColumns.DATA, videoPath);
        Uri insertUri = null;
        try {
            insertUri = context.getContentResolver().insert(uri, values);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return insertUri;
    }

    /**
     * Same as insertVideo, plus the caller's text in the description column.
     */
    public static Uri insertVideoWithDescription(Context context, String videoPath, String description) {
        Uri uri = videoContentUri();
        File file = new File(videoPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/*");
        values.put(MediaStore.Video.VideoColumns.DATA, videoPath);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        Uri insertUri = null;
        try {
            insertUri = context.getContentResolver().insert(uri, values);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return insertUri;
    }

    /**
     * Same as insertImage, but stores the caller's description instead of the fixed one.
     */
    public static Uri insertImageWithDescription(Context context, String imagePath, String description) {
        Uri uri = imageContentUri();
        File file = new File(imagePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
        Uri insertUri = null;
        try {
            insertUri = context.getContentResolver().insert(uri, values);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return insertUri;
    }

}
