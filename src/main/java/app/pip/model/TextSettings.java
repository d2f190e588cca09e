/*
 * Holds a text string, a font name and an x, y position as floats.
 */
package app.pip.model;

public class TextSettings {

    public String text;
    public String fontName;
    public float x;
    public float y;

    /**
     * Leaves text and fontName null and both coordinates at 0 until the setters run.
     */
    public TextSettings() {
    }

    public String getFontName() {
        return fontName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getX() {
        return x;
    }

    public String getText() {
        return text;
    }

    /**
     * Takes text as the first argument although it is assigned last; the assignment order has no
     * effect.
     */
    public TextSettings(String text, String fontName, float x, float y) {
        this.fontName = fontName;
        this.x = x;
        this.y = y;
        this.text = text;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
