/*
 * Lists sticker images stored on the device as flag items. Custom stickers are read from one
 * folder, ordered by StickerCustom's own comparison, and returned as flags created with false.
 * Sticker groups are read from a per-index folder by distinct png base names, and each name is
 * rebuilt into a full path.
 */
package app.files;

import app.pip.model.FlagItem;
import app.pip.storage.PathConstants;

import com.soltara.photocollage.bean.StickerCustom;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class StickerLoader {

    public static final int MAX_PREVIEW_COUNT = 6;
    public static final int DEFAULT_ITEMS_PER_ROW = 10;
    public static final int DEFAULT_SIZE = 44;

    public static List<FlagItem> loadStickers() {
        List<StickerCustom> items = new ArrayList<>();
        // A folder that cannot be listed gives a null array, and so an empty list.
        File[] files = new File(PathConstants.CUSTOM_STICKER_DIR + "/").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f != null && f.exists()) {
                    String fileName = f.getName();
                    // Each item gets the file's modification time along with its absolute path.
                    long date = f.lastModified();
                    if (fileName.contains(".png")) {
                        StickerCustom stickerCustom = new StickerCustom(f.getAbsolutePath(), date);
                        items.add(stickerCustom);
                    }
                }
            }
        }
        // The order is fixed here, before the items are turned into flags.
        Collections.sort(items);
        List<FlagItem> flags = new ArrayList<>();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                StickerCustom item = items.get(i);
                flags.add(new FlagItem(item.getName(), false));
            }
        }
        return flags;
    }

    public static List<FlagItem> loadStickerGroup(int index) {
        List<FlagItem> items = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        File dir = new File(UrlPaths.getFrameDir(index));
        scanPngNames(map, dir);
        Set<String> keys = map.keySet();
        // Keys come out in HashMap order, so groups are not sorted, and UrlPaths rebuilds each key
        // into a path.
        for (String key : keys) {
            String path = UrlPaths.getFrameFilePath(index, key);
            FlagItem item = new FlagItem(path, false);
            items.add(item);
        }
        return items;
    }

    // Collects the distinct names (without extension) of the png files in the folder.
    public static void scanPngNames(HashMap<String, String> map, File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f != null && f.exists()) {
                    String fileName = f.getName();
                    if (fileName.contains(".png")) {
                        String key = stripExtension(fileName);
                        // Names that strip to the same key, such as "x.png" and "x.png2", give one
                        // item.
                        if (map.get(key) == null) {
                            map.put(key, key);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cuts at the last dot. A name without one makes substring throw; the exception is printed and
     * the name is returned whole.
     */
    public static String stripExtension(String s) {
        int pos = s.lastIndexOf(".");
        String result = s;
        try {
            result = s.substring(0, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
