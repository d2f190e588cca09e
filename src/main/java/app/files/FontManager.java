/*
 * Lists the TrueType files in the system font directory as path and display-name pairs.
 */
package app.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fonts installed on the device, by file path and name.
 */
public class FontManager {
    public static final String SYSTEM_FONTS = "/system/fonts";

    public static class FontInfo {
        public String path;
        public String name;

        FontInfo(String path, String name) {
            this.path = path;
            this.name = name;
        }
    }

    /** The device's TrueType fonts, in name order. */
    public static List<FontInfo> getFonts() {
        List<FontInfo> fonts = new ArrayList<>();
        // The suffix test is case-sensitive, so ".TTF" files and other formats such as ".otf" are
        // left out.
        File[] files = new File(SYSTEM_FONTS).listFiles((dir, name) -> name.endsWith(".ttf"));
        // listFiles gives null when the directory can't be read, which yields an empty list.
        if (files == null) return fonts;
        // File ordering compares paths as strings, so names sort case-sensitively on Android.
        Arrays.sort(files);
        // replace removes every ".ttf" in the name; "Roboto-Bold.ttf" becomes "Roboto-Bold".
        for (File file : files) fonts.add(new FontInfo(file.getPath(), file.getName().replace(".ttf", "")));
        return fonts;
    }
}
