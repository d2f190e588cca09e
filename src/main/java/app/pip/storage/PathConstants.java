/*
 * Gathers shared mode, type and scale constants with the storage paths the app builds on. The
 * paths are computed once when the class loads, from Environment.getExternalStorageDirectory().
 * Most data paths append to APP_DATA_DIR, which ends in a slash, so the folder names attach
 * directly.
 */
package app.pip.storage;

import android.os.Environment;

import java.io.File;

public class PathConstants {
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_TRIPLE = 3;

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final float MAX_SCALE = 2.0f;

    public static final int COUNT_LIMIT = 5;
    /**
     * Applied as multipliers, the steps differ by 5 percent each way, so one step up then one down
     * gives 1.05 × 0.95 = 0.9975, not exactly 1.
     */
    public static final float SCALE_UP = 1.05f;
    public static final float SCALE_DOWN = 0.95f;

    public static final String APP_FOLDER = "0xPhotoPipCollage";
    /**
     * Unlike the paths below, this one has no trailing separator, so callers add one before a file
     * name.
     */
    public static final String PIP_COLLAGE_DIR = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "PIP Collage Maker";
    public static final String APP_DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/.PIPCollageMaker/";
    public static final String NOMEDIA_PATH = APP_DATA_DIR + ".nomedia";

    public static final String STICKER_DIR = APP_DATA_DIR + "Sticker/";
    public static final String CUSTOM_STICKER_DIR = APP_DATA_DIR + "Sticker/Custom";

    public static final String MIRROR_KEY = "img_mirror";

    public static final String PIP1_DIR = APP_DATA_DIR + "PIP1/";
    public static final String PIP2_DIR = APP_DATA_DIR + "PIP2/";
    public static final String PIP3_DIR = APP_DATA_DIR + "PIP3/";
    public static final String PIP4_DIR = APP_DATA_DIR + "PIP4/";
    public static final String THREE_D1_DIR = APP_DATA_DIR + "THREE_D1/";
    public static final String THREE_D2_DIR = APP_DATA_DIR + "THREE_D2/";
    public static final String THREE_D3_DIR = APP_DATA_DIR + "THREE_D3/";
    public static final String THREE_D4_DIR = APP_DATA_DIR + "THREE_D4/";
}
