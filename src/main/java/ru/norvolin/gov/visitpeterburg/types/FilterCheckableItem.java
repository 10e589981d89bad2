package ru.norvolin.gov.visitpeterburg.types;

/**
 * One checkable row of a filter list, built from an IdTitleObject; checked ids are stored as
 * String.valueOf(id).
 */
public class FilterCheckableItem {
    public Integer id;
    public String title;
    public boolean isChecked;
}
