/*
 * Robolectric test for ItemDao, the store of saved items backed by a database. Rows are inserted
 * for files with content, for a path that does not exist and for an empty file. getAllItems then
 * returns only the rows whose file exists and is not empty, sorted by the long value descending.
 * It also removes the other rows from the table. deleteItem removes a row by path.
 */
package app.pip.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.soltara.photocollage.bean.ItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class ItemDaoTest {
    /**
     * Writes the text to a file in APP_DATA_DIR, so the text length sets the file size: "x" is 1
     * byte, "xy" is 2 and "" is 0.
     */
    private static File file(String name, String content) throws IOException {
        File file = new File(app.pip.storage.PathConstants.APP_DATA_DIR, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    @Test
    public void savedItemsComeNewestFirstAndRowsOfMissingOrEmptyFilesAreDropped() throws IOException {
        Device.setUp();
        // The data directory must exist before file() can write into it.
        new File(app.pip.storage.PathConstants.APP_DATA_DIR).mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        File old = file("old.png", "x"), recent = file("new.png", "xy"), empty = file("empty.png", "");
        ItemDao dao = new ItemDao(context);
        dao.open();
        // Long values 100, 300, 200 and 400. Only "new" (300) and "old" (100) survive, in that
        // order. "gone" has no file and "empty" has zero bytes.
        dao.insertItem(context, new ItemData("old", old.getPath(), 1, 100L, false));
        dao.insertItem(context, new ItemData("new", recent.getPath(), 2, 300L, false));
        dao.insertItem(context, new ItemData("gone", "/nowhere.png", 3, 200L, false));
        dao.insertItem(context, new ItemData("empty", empty.getPath(), 0, 400L, false));

        List<ItemData> items = dao.getAllItems(context);
        assertEquals(2, items.size());
        assertEquals(recent.getPath(), items.get(0).getPath());
        assertEquals(old.getPath(), items.get(1).getPath());
        // A raw count over the table also gives 2, so the dropped rows are deleted from storage,
        // not just filtered from the list.
        assertEquals(2, dao.database.rawQuery("SELECT * FROM " + ItemDbHelper.TABLE, null).getCount());

        dao.deleteItem(old.getPath());
        assertEquals(1, dao.getAllItems(context).size());
        dao.close();
    }
}
