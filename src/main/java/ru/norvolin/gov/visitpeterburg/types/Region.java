package ru.norvolin.gov.visitpeterburg.types;

/**
 * Holds a region's id, name and parent id, starting at -1, empty and -1; toString returns just the
 * name.
 */
public class Region {

    public Region() {
        id = -1;
        name = "";
        parent = -1;
    }

    public Integer id;

    public String name;

    public Integer parent;

    @Override public String toString() {
        return name;
    }
}
