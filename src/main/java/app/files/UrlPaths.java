package app.files;

import android.annotation.SuppressLint;

import app.pip.storage.PathConstants;

public class UrlPaths {

    /**
     * Each base URL ends with a slash because the builders below append the frame folder directly
     * after it.
     */
    public static final String PIP_BASE_URL   = "http://" + System.getProperty("frames.host", "frames.example:8888") + "/h_photo_collage/PIP/";
    public static final String THREE_D_BASE_URL = "http://" + System.getProperty("frames.host", "frames.example:8888") + "/h_photo_collage/3D/";
    public static final String API_BASE_URL   = "http://" + System.getProperty("stickers.host", "stickers.example") + "/w_demo/photo_frame_app/";

    public static final String PIP_JSON_URL   = PIP_BASE_URL + "json.json";
    public static final String THREE_D_JSON_URL = THREE_D_BASE_URL + "json.json";

    public static final String PICTURE_NAME_KEY = "picture_name";
    public static final String ITEM_KEY         = "item";

    /** Returns the URL of the JSON index for PIP or 3D mode. */
    public static String getJsonUrl(boolean isPipMode) {
        return isPipMode ? PIP_JSON_URL : THREE_D_JSON_URL;
    }

    /**
     * Returns the local storage directory path for a given
     * frame set ID and mode.
     *
     * @param id    Frame set identifier (1–4); other values fall back to 1.
     * @param isPip {@code true} for PIP mode, {@code false} for 3D mode.
     */
    public static String getFramePrefix(int id, boolean isPip) {
        // Ids outside 1–4 resolve to set 1's local directory, while the URL builders keep the id
        // as given, so id 5 downloads from "5_frame" but is stored under set 1.
        switch (id) {
            case 1: return isPip ? PathConstants.PIP1_DIR : PathConstants.THREE_D1_DIR;
            case 2: return isPip ? PathConstants.PIP2_DIR : PathConstants.THREE_D2_DIR;
            case 3: return isPip ? PathConstants.PIP3_DIR : PathConstants.THREE_D3_DIR;
            case 4: return isPip ? PathConstants.PIP4_DIR : PathConstants.THREE_D4_DIR;
            default:return isPip ? PathConstants.PIP1_DIR : PathConstants.THREE_D1_DIR;
        }
    }

    /** Returns the folder name for a given frame set: e.g. {@code "1_frame"}. */
    public static String getFrameFolder(int id) {
        // Keep in step with the "%d_frame" segment that the URL builders format inline.
        return id + "_frame";
    }

    // ------------------------------------------------------------------
    // Frame asset URLs
    // ------------------------------------------------------------------

    @SuppressLint("DefaultLocale")
    public static String getFrameZipUrl(int id, String name, boolean isPip) {
        // Example: id 2, name "rose", PIP mode gives PIP_BASE_URL + "2_frame/rose.zip".
        return String.format("%s%d_frame/%s.zip",
                isPip ? PIP_BASE_URL : THREE_D_BASE_URL, id, name);
    }

    @SuppressLint("DefaultLocale")
    public static String getFrameXmlUrl(int id, String name, boolean isPip) {
        return String.format("%s%d_frame/%s.xml",
                isPip ? PIP_BASE_URL : THREE_D_BASE_URL, id, name);
    }

    @SuppressLint("DefaultLocale")
    public static String getFramePngUrl(int id, String name, boolean isPip) {
        return String.format("%s%d_frame/%s.png",
                isPip ? PIP_BASE_URL : THREE_D_BASE_URL, id, name);
    }

    @SuppressLint("DefaultLocale")
    public static String getThumbUrl(int id, String name, boolean isPip) {
        // Thumbnails sit under an extra "thumb/" segment: id 3, name "rose" gives base +
        // "thumb/3_frame/thumb_rose.png".
        return String.format("%s%d_frame/thumb_%s.png",
                (isPip ? PIP_BASE_URL : THREE_D_BASE_URL) + "thumb/", id, name);
    }

    // ------------------------------------------------------------------
    // Local storage paths
    // ------------------------------------------------------------------

    public static String getFrameZipPath(int id, String name, boolean isPip) {
        // Local paths drop the "<id>_frame" folder, so sets are told apart only by the
        // PathConstants directory.
        return getFramePrefix(id, isPip) + name + ".zip";
    }

    public static String getFrameXmlPath(int id, String name, boolean isPip) {
        return getFramePrefix(id, isPip) + name + ".xml";
    }

    public static String getFramePngPath(int id, String name, boolean isPip) {
        return getFramePrefix(id, isPip) + name + ".png";
    }

    public static String getThumbPath(int id, String name, boolean isPip) {
        return getFramePrefix(id, isPip) + "thumb_" + name + ".png";
    }

    // ------------------------------------------------------------------
    // Sticker paths
    // ------------------------------------------------------------------

    /** Returns the local directory path (with trailing slash) for a sticker category. */
    public static String getFrameDir(int id) {
        return PathConstants.STICKER_DIR + id + "/";
    }

    @SuppressLint("DefaultLocale")
    public static String getStickerZipUrl(int id) {
        // Example: id 4 gives API_BASE_URL + "sticker/sticker_4.zip".
        return String.format("%ssticker/sticker_%d.zip", API_BASE_URL, id);
    }

    /** Returns the local path for a sticker archive zip. */
    public static String getFrameArchivePath(int id) {
        // The archive is named after its own category: id 4 gives STICKER_DIR + "4/4.zip".
        return getFrameDir(id) + id + ".zip";
    }

    /** Returns the local path for an individual sticker image file. */
    public static String getFrameFilePath(int id, String name) {
        return getFrameDir(id) + name + ".png";
    }
}
