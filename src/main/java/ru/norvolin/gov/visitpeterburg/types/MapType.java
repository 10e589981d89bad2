/*
 * Holds a name and a url string set by its constructor.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class MapType {

    public String name;
    public String url;

    public MapType(String name, String url) {
        this.name = name;
        this.url = url;
    }

}
