/*
 * Creates the single-table SQLite schema that ItemDao reads and writes, with an autoincrement ID
 * plus title, path, size and date columns. The database file is opened at an absolute path under
 * external storage, the same folder as PathConstants.APP_DATA_DIR, rather than in the app's
 * private database directory.
 */
package app.pip.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class ItemDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String TABLE = "TABLE_NAME";
    public static final String ID_COLUMN = "ID";
    public static final String TITLE_COLUMN = "TITLE";
    public static final String PATH_COLUMN = "PATH";
    public static final String SIZE_COLUMN = "SIZE";
    public static final String DATE_COLUMN = "DATE";

    public static final String DB_PATH =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/.PIPCollageMaker/" + "photo_db.db";

    public ItemDbHelper(Context context){
        // Passing DATABASE_VERSION makes the helper call onUpgrade whenever an existing file
        // carries a lower version.
        super(context, DB_PATH, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+ TABLE +" (" +
                ID_COLUMN+" INTEGER PRIMARY KEY AUTOINCREMENT , "+
                TITLE_COLUMN+" TEXT,"+
                PATH_COLUMN+" TEXT,"+
                SIZE_COLUMN+" INTEGER,"+
                DATE_COLUMN+" INTEGER"+
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE" + TABLE + "IF EXISTS");
        }
    }
}
