/*
 * Holds a filter choice with an int id, a name and a checked flag.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class FilterServiceItem {
    public int id;
    public String name;
    public Boolean isChecked;
}
