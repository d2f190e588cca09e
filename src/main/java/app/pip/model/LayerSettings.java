/*
 * Holds per-layer settings: a position index, a label, an int color, and visible and locked flags.
 * Every field is public and also has a getter and setter, none of which validate values, so for
 * instance a negative index or a null label is kept as given.
 */
package app.pip.model;

public class LayerSettings {

    public int index;
    public String label;
    public int color;
    public boolean visible;
    public boolean locked;

    public LayerSettings(int index, String label, int color, boolean visible, boolean locked) {
        this.index = index;
        this.label = label;
        this.color = color;
        this.visible = visible;
        this.locked = locked;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getColor() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
