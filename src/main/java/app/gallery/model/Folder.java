/*
 * Plain holder of an album's name, cover path and photo count; all fields are public and mutable.
 */
package app.gallery.model;

/**
 * An album of the gallery: its name, the photo that stands for it and how many photos it holds.
 */
public class Folder {
    public String name;
    public String coverPath;
    public int count;

    public Folder(String name, String coverPath, int count) {
        this.name = name;
        this.coverPath = coverPath;
        this.count = count;
    }

    public String getName() {
        return name;
    }
}
