package app.files;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.pip.db.ItemDao;

import com.soltara.photocollage.bean.ItemData;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaUtils {

    /**
     * Written to DESCRIPTION on insert and used as the filter in loadAppImages, so changing it
     * hides images saved under the old tag.
     */
    private static final String EDITION_TAG = "0xPhotoPipCollage";

    /**
     * Formats a byte count as a human-readable string with units:
     * KB, MB, or GB.
     */
    public static String formatFileSize(long sizeInBytes) {
        // Example: 1,572,864 bytes gives 1536 KB, which is over 1024, so 1.5 and "1.50 MB".
        DecimalFormat decimalFormat = new DecimalFormat("#,###.00");
        String unit = " KB";
        float value = 0;

        if (sizeInBytes > 1024) {
            // Integer division truncates to whole kilobytes before the float conversion.
            value = sizeInBytes / 1024;

            if (value > 1024) {
                value = value / 1024;
                if (value > 1024) {
                    value = value / 1024;
                    unit = " GB";
                } else {
                    unit = " MB";
                }
            }
        }
        return decimalFormat.format(value) + unit;
    }

    /**
     * Deletes the MediaStore entry for the file and then passes the path
     * to {@link MediaStoreHelper#scanMediaFile}.
     *
     * @param context  Application context.
     * @param filePath Absolute path of the file to delete.
     */
    public static void deleteImage(Context context, String filePath) {
        // Null arguments are ignored; other failures are logged and swallowed.
        if (context == null || filePath == null) return;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The row is matched by its stored file path, so the path must be exactly the one used
            // at insert.
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "_data=?", new String[]{filePath});
            MediaStoreHelper.scanMediaFile(context, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts an image file into the MediaStore and broadcasts a scan request
     * for the inserted entry.
     *
     * @param context   Application context.
     * @param imagePath Absolute path of the image file to insert.
     * @return The URI of the newly inserted image, or {@code null} on failure.
     */
    public static Uri insertImage(Context context, String imagePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, new File(imagePath).getName());
        // Name and length are read from disk at insert time; a missing file gives length 0.
        values.put(MediaStore.Images.Media.SIZE, new File(imagePath).length());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DESCRIPTION, EDITION_TAG);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.MediaColumns.DATA, imagePath);

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri result = null;
        try {
            result = context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The broadcast goes out whatever the insert outcome, so callers must check the returned
        // Uri for null.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
        context.sendBroadcast(mediaScanIntent);
        return result;
    }

    /**
     * Queries the MediaStore for all images tagged with this app's edition tag
     * and returns a list of {@link ItemData} objects.
     */
    public static ArrayList<ItemData> loadAppImages(Context context) {
        ArrayList<ItemData> imageList = new ArrayList<>();
        if (context == null) return imageList;

        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DESCRIPTION
        };

        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());

        // Only rows carrying EDITION_TAG are returned, newest DATE_ADDED first. The cursor is
        // closed however the loop ends.
        try (Cursor cursor = context.getContentResolver().query(
                    MediaStoreHelper.imageContentUri(),
                    projection, MediaStore.Images.Media.DESCRIPTION + "=?",
                    new String[]{EDITION_TAG},
                    MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) return new ArrayList<>();

            // On an empty cursor, moveToFirst leaves it after the last row, so the loop does not
            // run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String title       = "";
                String filePath    = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int fileSize       = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                long dateAdded     = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                format.format(new Date(dateAdded * 1000));

                ItemData item = new ItemData(title, filePath, fileSize, dateAdded, false);
                Logger.info("fapjfapjapf===" + filePath);
                File file = new File(filePath);

                // Rows whose file no longer exists are left out; the title is the file name
                // without its extension.
                if (file.exists()) {
                    title = stripExtension(file.getName());
                    item.setTitle(title);
                    imageList.add(item);
                }

                Logger.info("faiofhafahf111== " + title);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageList;
    }

    /**
     * Returns the items stored in the app's item database.
     */
    public static List<ItemData> loadSavedItems(Context context) {
        if (context == null) return new ArrayList<>();

        ItemDao itemDao = new ItemDao(context);
        itemDao.open();
        List<ItemData> items = itemDao.getAllItems(context);
        itemDao.close();
        return items;
    }

    public static String stripExtension(String filePath) {
        // Cuts at the last dot, so "a.b.png" gives "a.b". With no dot the index is -1, substring
        // throws, and the input comes back unchanged.
        int index = filePath.lastIndexOf(".");
        try {
            return filePath.substring(0, index);
        } catch (Exception e) {
            e.printStackTrace();
            return filePath;
        }

    }
}
