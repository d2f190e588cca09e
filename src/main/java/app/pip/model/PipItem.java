/*
 * Describes one entry by id, name, kind and position. The TYPE_ constants hold the values 0 to 3,
 * and the type field is a plain int that neither the constructor nor setType limits to them.
 * REQUEST_ID and DEFAULT_LIMIT are shared constants with no link to the fields.
 */
package app.pip.model;

public class PipItem {

    public static final int REQUEST_ID = 123456;
    public static final int DEFAULT_LIMIT = 15;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_TEXT = 3;
    public int id;
    public String name;
    public int type;
    public int order;

    public PipItem(int id, String name, int type, int order) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.order = order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setType(int type) {
        this.type = type;
    }
}
