/*
 * Holds a category's id, name, item count, type and image, built empty, from an id and a name, or
 * from JSON.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

public class ObjectCategory {
    public int id;
    public String name;
    public int count;
    public String type;
    public String image;

    public ObjectCategory() {
        id = 0;
        name = "";
        count = 0;
        image = "";
        type = "";
    }

    /**
     * Categories made this way get type "guides", a zero count and an empty image.
     */
    public ObjectCategory(int id, String name) {
        this.id = id;
        this.name = name;
        this.count = 0;
        this.type = "guides";
        this.image = "";

    }

    /**
     * Type is not read from JSON, so here it stays null.
     */
    public ObjectCategory(JSONObject object) {
        id = object.optInt("id", 0);
        name = object.optString("name", "");
        count = object.optInt("count", 0);
        image = object.optString("image", "");
    }

    @Override public String toString() {
        return "ObjectCategory{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", type='" + type + '\'' +
            ", image='" + image + '\'' +
            '}';
    }
}
