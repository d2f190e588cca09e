package app.pip.model;

import glfilter.base.Asset;

/**
 * Pairs display text with a font Asset; nothing checks either one for null.
 */
public class LabelItem {

    public String text;
    public Asset font;

    public LabelItem(String text, Asset font) {
        this.text = text;
        this.font = font;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Asset getFont() {
        return font;
    }

    public void setFont(Asset font) {
        this.font = font;
    }
}
