/*
 * Stores and reads saved item records (title, path, size, timestamp) in the SQLite table that
 * ItemDbHelper creates. open() must run before insertItem, deleteItem or getAllItems, since each
 * uses the database field that open() sets, and close() releases it. getAllItems reads rows newest
 * first and prunes rows whose file no longer exists or is empty, calling deleteItem during the
 * scan.
 */
package app.pip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltara.photocollage.bean.ItemData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemDao {
    /**
     * Null until open() runs; close() closes it but leaves the reference in place.
     */
    public SQLiteDatabase database;
    public ItemDbHelper dbHelper;

    public ItemDao(Context context) {
        dbHelper = new ItemDbHelper(context);
    }

    public void close(){
        if (database != null)
            database.close();
    }

    public void open(){
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Silently skips a null context or item; the context is only checked, never otherwise used.
     * The ID column is filled in by SQLite autoincrement.
     */
    public void insertItem(Context context, ItemData itemData) {
        if (context == null || itemData == null)
            return;
        ContentValues contentValues = new ContentValues();
        contentValues.put(ItemDbHelper.TITLE_COLUMN, itemData.getTitle());
        contentValues.put(ItemDbHelper.PATH_COLUMN, itemData.getPath());
        contentValues.put(ItemDbHelper.SIZE_COLUMN, itemData.getSize());
        contentValues.put(ItemDbHelper.DATE_COLUMN, itemData.getTimestamp());
        database.insert(ItemDbHelper.TABLE, null, contentValues);
    }

    /**
     * Removes every row with this exact path, so duplicate entries for one file all go at once.
     */
    public void deleteItem(String path) {
        database.delete(ItemDbHelper.TABLE, ItemDbHelper.PATH_COLUMN + "=?", new String[] { path });
    }

    public List<ItemData> getAllItems(Context context) {
        List<ItemData> itemData = new ArrayList<>();
        // The cursor is closed on every way out, the early return and an error included.
        try (Cursor cursor = database.rawQuery("SELECT * FROM " + ItemDbHelper.TABLE + " ORDER BY " + ItemDbHelper.DATE_COLUMN + " " + "DESC", null)) {
            // A null context yields an empty list even when the table has rows.
            if (context == null || cursor == null) return itemData;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String title = cursor.getString(cursor.getColumnIndex(ItemDbHelper.TITLE_COLUMN));
                String path = cursor.getString(cursor.getColumnIndex(ItemDbHelper.PATH_COLUMN));
                int size = cursor.getInt(cursor.getColumnIndex(ItemDbHelper.SIZE_COLUMN));
                long date = cursor.getLong(cursor.getColumnIndex(ItemDbHelper.DATE_COLUMN));
                ItemData item = new ItemData(title, path, size, date, false);
                // entries whose file is gone or empty are removed from the table
                if (new File(path).exists() && new File(path).length() > 0) {
                    itemData.add(item);
                } else {
                    deleteItem(path);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemData;
    }
}
