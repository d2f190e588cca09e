/*
 * Holds the fixed size that exported pictures are scaled to, also readable through a getter.
 */
package app.pip.editor.tools.util;

public class ImageUtils {
    /** Side in pixels that an exported picture is scaled to. */
    public static final int MAX_OUTPUT_SIZE = 2160;

    public static int getMaxOutputSize() {
        return MAX_OUTPUT_SIZE;
    }
}
