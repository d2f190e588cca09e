package app.photo.common.device;

/**
 * Device and file helpers.
 */
public class DeviceUtils {
    /**
     * The extension without its dot ("jpg" for "a.jpg"), or null when the name has none.
     */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) return null;
        return name.substring(dot + 1);
    }
}
