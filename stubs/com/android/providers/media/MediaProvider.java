package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the device's media provider (authority "media"), which is the host's and does not
 * run under Robolectric. It answers the image queries, inserts and deletes that the app makes
 * from an in-memory table, which every query first brings in line with the image files
 * really in the device's picture folders (Pictures and DCIM): files that appeared are added, rows
 * whose file is gone are dropped, and rows the app inserted keep their columns. Deleting a row
 * deletes its file, as on a device. Register it with Robolectric.setupContentProvider(
 * MediaProvider.class, "media"); the app's manifest does not name it.
 */
public class MediaProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
            + "_display_name TEXT, title TEXT, bucket_display_name TEXT, date_added INTEGER, "
            + "date_modified INTEGER, _size INTEGER, mime_type TEXT, description TEXT, orientation INTEGER DEFAULT 0";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
        return true;
    }

    private void scanPictureFolders() {
        Cursor rows = db.query("images", new String[]{"_data"}, null, null, null, null, null);
        while (rows.moveToNext()) {
            if (!new File(rows.getString(0)).exists()) db.delete("images", "_data=?", new String[]{rows.getString(0)});
        }
        rows.close();
        for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            scan(Environment.getExternalStoragePublicDirectory(dir));
        }
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                db.insertWithOnConflict("images", null, describe(values), SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    /** Fills in the columns the media scanner derives from the file itself. */
    private static ContentValues describe(ContentValues values) {
        File file = new File(values.getAsString("_data"));
        String name = file.getName();
        values.put("_display_name", name);
        if (!values.containsKey("title")) values.put("title", name);
        values.put("bucket_display_name", file.getParentFile() == null ? null : file.getParentFile().getName());
        if (!values.containsKey("date_added")) values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        // The type is the file's extension as written, so "a.JPG" reads "image/JPG" and "a.jpg"
        // reads "image/jpg", where Android's media scanner gives "image/jpeg" for both.
        if (!values.containsKey("mime_type")) values.put("mime_type", "image/" + name.substring(name.lastIndexOf('.') + 1));
        return values;
    }

    /**
     * The uri is ignored here, so every URI reads the one images table, while the device's
     * provider picks the table (images, video, audio, files) from the URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scanPictureFolders();
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertWithOnConflict("images", null, describe(new ContentValues(values)), SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** Like the device's provider, deleting a row deletes its file too. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor rows = db.query("images", new String[]{"_data"}, selection, selectionArgs, null, null, null);
        while (rows.moveToNext()) new File(rows.getString(0)).delete();
        rows.close();
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the device's provider answers with a MIME type for its media URIs.
        return null;
    }
}
