/*
 * Holds a name with enabled and visible flags, with no checks on any value.
 */
package app.pip.model;

public class FlagItem {

    public String name;
    public boolean enabled;
    public boolean visible;

    /**
     * The two-argument form leaves visible at false, the Java default, until setVisible(true) is
     * called.
     */
    public FlagItem(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FlagItem(String name, boolean enabled, boolean visible) {
        this.name = name;
        this.enabled = enabled;
        this.visible = visible;
    }
}
