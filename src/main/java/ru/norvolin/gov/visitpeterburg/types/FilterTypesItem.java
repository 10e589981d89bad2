/*
 * Holds a filter choice with an int id, a name, a type string and a checked flag.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class FilterTypesItem {
    public int id;
    public String name;
    public String type;
    public Boolean isChecked;
}
