/*
 * Holds one filter choice: a string id, a name and a checked flag.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class FilterItem {
    public String id;
    public String name;
    public Boolean isChecked;

}
