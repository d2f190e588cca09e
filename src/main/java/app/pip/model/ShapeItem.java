/*
 * A plain pair of asset paths for one shape, a frame picture and its mask, set once and read
 * through getters or the public fields.
 */
package app.pip.model;

/**
 * One shape of the shape editor: the asset paths of its frame picture and of its mask.
 */
public class ShapeItem {
    public String framePath;
    public String maskPath;

    public ShapeItem(String framePath, String maskPath) {
        this.framePath = framePath;
        this.maskPath = maskPath;
    }

    public String getFramePath() {
        return framePath;
    }

    public String getMaskPath() {
        return maskPath;
    }
}
